/*
 * Builds the file-system paths used by React Native bundle handling, all under a ReactNative
 * folder in the app's files directory. Every constant calls getRootDir while the class is being
 * initialised, so that folder is created the first time the class is used. BUNDLE_DIR and
 * BASE_BUNDLE_DIR point to the same bundle folder.
 */
package com.rendaro.common.rn;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.helper.StorageHelper;

import java.io.File;

/**
 * Rn bundle相关涉及到的文件路径
 */

public class RnBundlePaths {
    /**
     * RN的Bundle文件所在文件夹,包含bundle文件和res资源文件
     */
    public static final String BUNDLE_DIR = getRootDir() + "bundle" + File.separator;
    /**
     * 原始基础包bundle文件所在文件夹,包括bundle文件和res资源文件
     */
    public static final String BASE_BUNDLE_DIR = getRootDir() + "bundle" + File.separator;
    /**
     * 补丁下载文件路径
     */
    static final String DOWNLOAD_PATCH_ZIP = getRootDir() + "download" + File.separator + "patch.zip";

    /**
     * 原始基础包bundle文件
     */
    public static final String BASE_BUNDLE_FILE = getRootDir() + File.separator + "bundle" + File.separator + "index.android.bundle";

    /**
     * 已更新bundle文件路径
     */
    public static final String UPDATED_BUNDLE_FILE = getRootDir() + File.separator + "updated" + File.separator + "index.android.bundle";

    /**
     * 已更新bundle文件所在文件夹,包括bundle文件及静态资源
     */
    public static final String UPDATED_DIR = getRootDir() + "updated" + File.separator;

    /**
     * 更新RN的补丁文件路径
     */
    public static final String PATCH_FILE = getRootDir() + "updated" + File.separator + "patch.pat";

    /**
     * 获取RN bundle的根路径,不存在时创建
     */
    public static String getRootDir() {
        // The result always ends in a separator, so callers add sub-paths directly, for example
        // getRootDir() + "download".
        String rootPath = StorageHelper.getFilesDirectory(MyApplication.getAppContext(), true).getAbsolutePath()
                + File.separator + "ReactNative" + File.separator;
        File rootFile = new File(rootPath);
        // mkdirs creates any missing parent folders too; its return value is not checked.
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootPath;
    }
}
