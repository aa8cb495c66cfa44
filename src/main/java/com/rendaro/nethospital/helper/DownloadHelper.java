/*
 * Downloads a url into an app cache file named from an md5, so each url is fetched once and reused
 * after that. A cache hit reports the file straight away. Otherwise, the static downloadTasks map
 * lets callers of the same url join one running MultiDownloadCallback, which downloads to a unique
 * temp path and, on success, moves the temp file over the cache path. The map entry is removed
 * when that download succeeds, fails or is cancelled, so a later call starts afresh.
 */
package com.rendaro.nethospital.helper;

import android.text.TextUtils;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.net.MultiDownloadCallback;
import com.rendaro.nethospital.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DownloadHelper {
    // running downloads keyed by cache path, so repeated requests for one url share a single download
    private static Map<String, MultiDownloadCallback> downloadTasks = new HashMap<>();

    /**
     * callback must not be null: it is also used on the cache-hit path, where onSuccess2 runs
     * synchronously before this method returns. With replaceExistingCallbacks, a running download
     * drops its earlier listeners in favour of this one; otherwise this listener is added
     * alongside them.
     */
    public static void download(final String downloadUrl, final DownloadCallback callback, boolean replaceExistingCallbacks) {
        String tempPath = createTempPath();
        final String cachePath = getCachePath(downloadUrl);
        final File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            callback.onSuccess2(cacheFile);
            return;
        }

        com.c.a.c.a.d_2<File> fileTaskCallback = new com.c.a.c.a.d_2<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                callback.onProgress(total, current, isUploading);
            }

            @Override
            public void onSuccess(com.c.a.c.d_2<File> result) {
                // Reports the cache path, which is where the processor callback moves the
                // download, rather than the temp file.
                callback.onSuccess2(cacheFile);
            }

            @Override
            public void onFailure(com.c.a.b.b_2 error, String msg) {
                callback.onFailure2(error, msg);
            }
        };
        if (downloadTasks.containsKey(cachePath)) {
            MultiDownloadCallback multiDownloadCallback = downloadTasks.get(cachePath);
            if (replaceExistingCallbacks) {
                multiDownloadCallback.replaceCallbacks(fileTaskCallback);
            } else {
                multiDownloadCallback.addCallback(fileTaskCallback);
            }
        } else {
            // downloads into a temp file and moves it to the cache path once complete
            com.c.a.c.a.d_2<File> processorCallback = new com.c.a.c.a.d_2<File>() {
                @Override
                public void onCancelled() {
                    downloadTasks.remove(cachePath);
                }

                @Override
                public void onSuccess(com.c.a.c.d_2<File> result) {
                    downloadTasks.remove(cachePath);
                    File tempFile = result.a;
                    if (tempFile.exists()) {
                        // Any existing cache file is deleted first so that renameTo can put the
                        // new download in its place.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        tempFile.renameTo(cacheFile);
                    }
                }

                @Override
                public void onFailure(com.c.a.b.b_2 error, String msg) {
                    downloadTasks.remove(cachePath);
                }
            };
            List<com.c.a.c.a.d_2> callbacks = new ArrayList<>();
            callbacks.add(fileTaskCallback);
            MultiDownloadCallback multiDownloadCallback = new MultiDownloadCallback(downloadUrl, tempPath, processorCallback, callbacks);
            multiDownloadCallback.download();
            downloadTasks.put(cachePath, multiDownloadCallback);
        }
    }

    public static String getCachePath(String downloadUrl) {
        File file = new File(StorageHelper.getCacheDir(MyApplication.getAppContext()));
        if (!file.exists()) {
            file.mkdirs();
        }
        // The extension is everything from the last "." in the whole url. For example, ".../a.png"
        // gives "<md5>.png", and a url without a dot, or with a "/" after its last dot, gives no extension.
        return StorageHelper.getCacheDir(MyApplication.getAppContext())
                + Md5Util.md5(MyApplication.getAppContext().getPackageName() + downloadUrl) + getFileExtension(downloadUrl);
    }

    private static String createTempPath() {
        // Temp files live in a "temp" subfolder of the cache directory, created when needed, and
        // are named by a random UUID with no extension.
        String dir = StorageHelper.getCacheDir(MyApplication.getAppContext()) + "temp" + File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir + UUID.randomUUID().toString();
    }

    /**
     * For example, "png" gives ".../temp/<uuid>.png", while an empty or null extension gives the
     * bare UUID path.
     */
    public static String createTempPathWithExtension(String extension) {
        return TextUtils.isEmpty(extension) ? createTempPath() : createTempPath() + "." + extension;
    }

    /**
     * A null url yields an empty extension.
     */
    private static String getFileExtension(String url) {
        String result = "";
        if (url != null && url.contains(".")) {
            result = url.substring(url.lastIndexOf("."));
            if (result.contains("/")) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Listener for download. onProgress is optional and does nothing by default, and onSuccess2
     * receives the cache file location.
     */
    public static abstract class DownloadCallback {
        public abstract void onFailure2(com.c.a.b.b_2 error, String msg);

        public void onProgress(long total, long current, boolean isUploading) {
        }

        public abstract void onSuccess2(File result);
    }
}
