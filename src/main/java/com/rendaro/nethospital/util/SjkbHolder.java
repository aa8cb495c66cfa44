/*
 * Static accessors that return the application context and a string, both taken from
 * MyApplication.
 */
package com.rendaro.nethospital.util;

import android.content.Context;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;

/**
 * 提供应用 Context 及字符串的静态访问
 */

public class SjkbHolder implements NoProguard {

    public static Context getC() {
        return MyApplication.getAppContext();
    }

    public static String getS() {
        return MyApplication.getSjkbString();
    }


}
