/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by string, weighed by each bitmap's
 * byte count. init stores the context and builds the cache; put and get also build it if it is
 * still missing, which needs that context, so init must run first.
 */
package com.rendaro.nethospital.net;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.rendaro.nethospital.util.LogUtil;

/**
 * 内存图片缓存
 */
public class BitmapMemoryCache {
	private static BitmapMemoryCache instance = null;

	private LruCache<String, Bitmap> bitmapCache = null;

	private Context context = null;

	public static synchronized BitmapMemoryCache getInstance() {
		if (BitmapMemoryCache.instance == null) {
			BitmapMemoryCache.instance = new BitmapMemoryCache();
		}
		return BitmapMemoryCache.instance;
	}

	public void init(Context context) {
		this.context = context;
		createCacheIfNeeded();
	}

	private void createCacheIfNeeded() {
		if (null == bitmapCache) {
			int maxSize = calculateCacheSize(context);
			LogUtil.logWarning("LruCache`s maxSize is " + maxSize);
			bitmapCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return getBitmapSize(key, value);
				}

				protected int getBitmapSize(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	/**
	 * Returns a byte limit that is a smaller share of the per-app memory class on smaller heaps:
	 * 24 MB gives 25165824 / 24 = 1 MiB, 48 MB gives 4 MiB, and anything above 48 MB takes one
	 * eighth, so 64 MB gives 8 MiB.
	 */
	private int calculateCacheSize(Context context) {
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass(); //Mb
		int maxSize;
		if (memoryClass <= 24) {
			maxSize = (memoryClass << 20) / 24;
		} else if (memoryClass <= 36) {
			maxSize = (memoryClass << 20) / 18;
		} else if (memoryClass <= 48) {
			maxSize = (memoryClass << 20) / 12;
		} else {
			maxSize = (memoryClass << 20) >> 3; //八分之一
		}

		return maxSize;
	}

	public void put(String key, Bitmap bitmap) {
		createCacheIfNeeded();
		// Null bitmaps are skipped because LruCache rejects null values.
		if (null != bitmap) {
			synchronized (bitmapCache) {
				bitmapCache.put(key, bitmap);
			}
		}
	}

	public Bitmap get(String key) {
		createCacheIfNeeded();
		return bitmapCache.get(key);
	}
}
