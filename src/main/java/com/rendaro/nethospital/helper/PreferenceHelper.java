/*
 * Wraps the "hospitalandroid" shared preferences with typed getters and setters that commit each
 * write synchronously, plus clearUserInfo to blank the stored user fields.
 */
package com.rendaro.nethospital.helper;

import android.content.SharedPreferences;

import com.rendaro.nethospital.MyApplication;

/**
 * 偏好设置辅助类
 */
public class PreferenceHelper {

    private static SharedPreferences preferences = null;

    /**
     * 获取Preferences
     */
    public static SharedPreferences getPreferences() {
        // Created lazily on first use from the application context, then reused by every call.
        if (preferences == null) {
            preferences = MyApplication.getAppContext().getSharedPreferences("hospitalandroid",
                    MyApplication.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 清空用户信息
     */
    public static void clearUserInfo() {
        // Keys are overwritten with "" and 0 rather than removed, so getString(key, defValue)
        // afterwards returns "" instead of defValue.
        PreferenceHelper.setString("key_user_id", "");
        PreferenceHelper.setString("key_user_mobile", "");
        PreferenceHelper.setString("key_user_name", "");
        PreferenceHelper.setString("key_user_nickname", "");
        PreferenceHelper.setString("key_user_head_img", "");
        PreferenceHelper.setString("key_user_sex", "");
        PreferenceHelper.setString("user_idCardNum", "");
        PreferenceHelper.setString("user_clinicCardCount", "");
        PreferenceHelper.setString("default_clinicCard_name", "");
        PreferenceHelper.setString("default_clinicCard_id", "");
        PreferenceHelper.setString("KEY_LUNBO_CONTENT_JSON_2_0", "")
        ;//首页轮播内容数据，json数据
        // "size" and "index" are reset to 0 along with the user fields.
        PreferenceHelper.setInt("size", 0);
        PreferenceHelper.setInt("index", 0);
    }

    public static void setString(String key, String value) {
        // commit writes synchronously, so the value is stored when this returns.
        getPreferences().edit().putString(key, value).commit();
    }

    public static void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public static void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key reads as "", and below, a missing int reads as 0.
        return getPreferences().getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

}
