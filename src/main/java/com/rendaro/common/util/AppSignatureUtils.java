/*
 * Computes lowercase hex MD5 fingerprints of APK signing certificates, either for an installed
 * package looked up by name or for an APK file on disk, and also reads an APK file's package name.
 * getSignature passes the caller's own package to getPackageSignature, and both signature paths
 * hash only the first Signature entry through CommonUtils.md5Bytes. Problems are reported through
 * return values rather than thrown exceptions: an empty string for a blank path, an unknown
 * package or no signatures, and null where an archive cannot be parsed.
 */
package com.rendaro.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 应用包名相关工具类
 *
 */
public class AppSignatureUtils {

    /**
     * 获取apk签名
     *
     * @param context 上下文
     * @return 签名不存在则返回空字符串；否则返回签名md5值
     */
    public static String getSignature(Context context) {
        return getPackageSignature(context, context.getPackageName());
    }

    /**
     * 获取指定应用的apk签名
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 签名不存在或应用未找到则返回空字符串；否则返回签名md5值
     */
    @Nullable
    public static String getPackageSignature(Context context, String packageName) {
        // Starts empty so that the not-found path and the zero-signature path both return an empty
        // string.
        String signature = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length < 1) {
                return signature;
            }
            // Only the first signing certificate is hashed, so any further entries in the array do
            // not change the result.
            Signature sign = packageInfo.signatures[0];
            // md5Bytes yields 32 lowercase hex characters: 16 digest bytes, two digits each, with
            // no separator.
            signature = CommonUtils.md5Bytes(sign.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * 获取apk文件的签名
     *
     * @param context     上下文
     * @param archiveFile apk文件路径
     * @return 文件路径为空或签名不存在则返回空字符串；无法解析文件则返回{@code null}
     */
    @Nullable
    public static String getArchiveSignature(Context context, String archiveFile) {
        // A null or empty path returns an empty string before the package manager is asked, which
        // keeps it apart from the null returned for a file that cannot be parsed.
        if (TextUtils.isEmpty(archiveFile)) {
            return "";
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(archiveFile, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }
        if (packageInfo.signatures.length < 1) {
            return "";
        }
        Signature sign = packageInfo.signatures[0];
        // Left null so that an exception while hashing also returns null, the same as an
        // unparseable archive.
        String signature = null;
        try {
            signature = CommonUtils.md5Bytes(sign.toByteArray());
        } catch (Exception e) {
            //ignore
        }
        return signature;
    }

    /**
     * 获取apk文件的包名
     *
     * @param context     上下文
     * @param archiveFile apk文件路径
     * @return 文件路径为空则返回空字符串；无法解析文件则返回{@code null}
     */
    public static String getArchivePackageName(Context context, String archiveFile) {
        if (TextUtils.isEmpty(archiveFile)) {
            return "";
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(archiveFile, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }
        // The package name comes from the archive's manifest, not from the file name.
        return packageInfo.packageName;
    }

}
