/*
 * Resolves app directories for caches, files, photos and pictures. It prefers external storage
 * when it is mounted and writable and falls back to internal storage otherwise.
 * getExternalStorageRoot falls back to mount points read from /etc/vold.fstab, probing each by
 * creating a test directory. Directory checks go through ensureDirectory and isWritableDirectory,
 * and trimCache empties both cache directories once their combined size passes a limit.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.rendaro.nethospital.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地文件帮助类
 *
 */
public class StorageHelper {


    /**
     * Tag for warnings logged while reading mount points.
     */
    private static final String TAG = StorageHelper.class.getSimpleName();

    /**
     * 路径
     */
    @NonNull
    public static String getCacheDir(Context context) {
        return getCacheDir(context, null);
    }

    /**
     * 缓存目录
     */
    @NonNull
    public static String getCacheDir(Context context, String path) {
        String cacheDir = null;
        // The external cache is used only when storage is mounted and the directory exists and is
        // writable or can be created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null && ensureDirectory(externalCacheDir)) {
                cacheDir = externalCacheDir.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        // The result always ends with a separator; with path "images" it becomes the cache
        // directory plus "images/".
        cacheDir += File.separator;
        if (!TextUtils.isEmpty(path)) {
            cacheDir += (path + File.separator);
            // The subdirectory is created if needed, and the path is returned whether or not that
            // succeeds.
            ensureDirectory(cacheDir);
        }
        return cacheDir;
    }

    /**
     * 外部存储
     */
    public static String getExternalStorageRoot() {
        String root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // The primary external root is returned without a trailing separator, while the
            // fallback below adds one.
            if (externalStorageDirectory.exists() && externalStorageDirectory.canWrite()) {
                return externalStorageDirectory.getAbsolutePath();
            }
        }
        ArrayList<String> filePaths = readVoldMountPoints();
        if (filePaths != null && !filePaths.isEmpty()) {
            String path = null;
            String tempPath;
            // path ends up as the outcome of the last candidate that passes the directory checks.
            // With A passing the probe and then B failing it, the result is null; if B is missing
            // instead, A is kept.
            for (String s : filePaths) {
                tempPath = s;
                File f = new File(tempPath);
                if (!f.exists() || !f.isDirectory() || !f.canWrite()) {
                    continue;
                }
                path = f.getAbsolutePath();
                // A timestamped name makes it unlikely that the directory already exists, so a
                // successful mkdirs shows the location is writable.
                File test = new File(path, "test_" + System.currentTimeMillis());
                if (test.mkdirs()) {
                    test.delete();
                } else {
                    path = null;
                }
            }

            if (path != null) {
                File file = new File(path);
                root = file.getAbsolutePath();
                if (!root.endsWith(File.separator)) {
                    root += File.separator;
                }
            }
        }
        // Null when no root is found.
        return root;
    }

    /**
     * 读取挂载点
     */
    private static ArrayList<String> readVoldMountPoints() {
        // Returns null when the file is absent and an empty list when it cannot be opened.
        // Otherwise it returns the third space-separated field of each "dev_mount" line.
        File file = new File("/etc/vold.fstab");
        ArrayList<String> filePaths = null;
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e) {
                LogUtil.logWarningWithTag(TAG, e.getMessage());
            }
            filePaths = new ArrayList<>();
            if (bufferedReader == null) {
                return filePaths;
            }
            String line;
            String[] split;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.startsWith("dev_mount")) {
                        split = line.split(" ");
                        filePaths.add(split[2]);
                    }
                }
            } catch (IOException e) {
                LogUtil.logWarningWithTag(TAG, e.getMessage());
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogUtil.logWarningWithTag(TAG, e.getMessage());
                }
            }
        }
        return filePaths;
    }

    /**
     * 图片缓存 目录
     */
    public static String getImagesDir(Context context) {
        return getCacheDir(context, "images");
    }

    /**
     * 文件 目录
     */
    public static File getFilesDirectory(Context context, boolean preferExternal) {
        File path = null;
        // When preferExternal is false, the app's external files root is tried first; when true,
        // internal storage is used directly.
        if (!preferExternal) {
            path = context.getExternalFilesDir("");
            // An unwritable external directory is discarded in favour of internal storage.
            if (path != null && !path.canWrite()) {
                path = null;
            }
        }
        if (path == null) {
            path = context.getFilesDir();
        }
        return path;
    }

    /**
     * 获取拍摄的照片
     */
    public static String getShootPhotoPath(String imgName) {
        // Builds a DCIM path named "mymiao_shoot_<imgName>.jpg" without creating any directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + File.separator + "mymiao_shoot_" + imgName + ".jpg";
    }

    /**
     * 获取图片缓存
     */
    @Nullable
    public static String getPicturesDirectory() {
        String picDir = null;
        String externalStorageRoot = getExternalStorageRoot();
        if (isWritableDirectory(externalStorageRoot)) {
            picDir = externalStorageRoot
                    + File.separator + Environment.DIRECTORY_PICTURES + File.separator
                    + "Mymiao";
            File picFile = new File(picDir);
            // Accepted when the path is not a plain file and either already exists or can be
            // created; null otherwise.
            if (!picFile.isFile() && (picFile.exists() || picFile.mkdirs())) {
                picDir += File.separator;
            } else {
                picDir = null;
            }
        }
        return picDir;
    }

    /**
     * 是否是 可被写入的目录
     */
    public static boolean isWritableDirectory(@Nullable String path) {
        // Null or empty paths are not writable directories.
        return !TextUtils.isEmpty(path) && isWritableDirectory(new File(path));
    }

    /**
     * 是否是 可被写入的目录
     */
    public static boolean isWritableDirectory(@NonNull File file) {
        return file.exists() && file.isDirectory() && file.canWrite();
    }

    /**
     * 清剿缓存
     */
    public static void trimCache(Context context) {
        File internalCacheDir = context.getCacheDir();
        File externalCacheDir = context.getExternalCacheDir();
        boolean cleanInternal = internalCacheDir != null
                && StorageHelper.isWritableDirectory(internalCacheDir);
        boolean cleanExternal = externalCacheDir != null
                && StorageHelper.isWritableDirectory(externalCacheDir);
        long size = 0;
        if (cleanInternal) {
            size += org.apache.commons.io.FileUtils.sizeOfDirectory(internalCacheDir);
        }
        if (cleanExternal) {
            size += org.apache.commons.io.FileUtils.sizeOfDirectory(externalCacheDir);
        }
        // 200 * 1024 * 1024 = 209,715,200 bytes is compared with the combined size, so both caches
        // are emptied even if only one is large.
        if (size > 200 * 1024 * 1024) {
            // Any IOException is ignored; if cleaning the internal cache throws, the external one
            // is skipped.
            try {
                if (cleanInternal) {
                    org.apache.commons.io.FileUtils.cleanDirectory(internalCacheDir);
                }
                if (cleanExternal) {
                    org.apache.commons.io.FileUtils.cleanDirectory(externalCacheDir);
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * 确保 目录路径
     */
    public static boolean ensureDirectory(String dirPath) {
        return ensureDirectory(new File(dirPath));
    }

    /**
     * 确保 目录路径
     */
    public static boolean ensureDirectory(File file) {
        // True when the directory exists and is writable, or when mkdirs creates it. Null gives
        // false, and an existing unwritable directory gives false because mkdirs does not create
        // an existing directory.
        return file != null && (file.exists() && file.canWrite() || file.mkdirs());
    }

}
