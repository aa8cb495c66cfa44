package com.hpplay.util;

import android.util.Log;

/** Stand-in for the casting SDK's log (not served): android.util.Log when switched on. */
public class Logger {

    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}
