package com.hpplay.config;

import android.content.Context;

/** Stand-in for the casting SDK's configuration (not served): the package of the app using it. */
public class AppConfig {

    public static String appPackage;

    /** Registers the app whose key was accepted. */
    public static void register(Context context, String key) {
        load(context);
    }

    /** Loads the configuration of the app the context belongs to. */
    public static void load(Context context) {
        if (context != null) {
            appPackage = context.getPackageName();
        }
    }
}
