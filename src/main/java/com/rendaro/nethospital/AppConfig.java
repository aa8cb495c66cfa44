/*
 * Holds one process-wide instance of version and channel settings. Its public fields start empty
 * or zero and are filled by load from the package's version info and its manifest meta-data. Other
 * code reads the fields directly, so anything read before load runs sees the defaults. The screen
 * size helpers only read the current display metrics.
 */
package com.rendaro.nethospital;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 应用配置：版本与渠道。loaded once by MyApplication from the package info and the manifest's
 * meta-data (CHANNEL, RELEASE_TAG, APP_CODE); a build without a channel or release tag is a debug
 * build.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    /**
     * 渠道，为空时是调试包
     */
    public String channel = "";
    public String versionName = "";
    public int versionCode = 0;
    /**
     * 发布标记，为空时是调试包
     */
    public String releaseTag = "";
    /**
     * 应用编号，RN热更新检查时上报
     */
    public String appCode = "";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public void load(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionName can be null, so it is normalised to "" to keep the field
            // non-null.
            versionName = pi.versionName == null ? "" : pi.versionName;
            versionCode = pi.versionCode;
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // With no meta-data block the three fields keep their previous values, which are empty
            // on a first load. A missing key falls back to "" through getString's default
            // argument.
            if (metaData != null) {
                channel = metaData.getString("CHANNEL", "");
                releaseTag = metaData.getString("RELEASE_TAG", "");
                appCode = metaData.getString("APP_CODE", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the own package is always there
        }
    }

    /**
     * The metrics are read on every call, so the result is the pixel width of the current
     * orientation.
     */
    public int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
