/*
 * Converts sizes between dp, px and sp from the display metrics, and keeps an application context
 * for scaleInt.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;

public class DensityUtil {
    public static float scale = 1.5f;
    public static int designWidth = 540;
    private static Context appContext = null;

    public static void init(Context context) {
        // Stores the application context, so scaleInt passes null until init has run.
        if (appContext == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
        }
    }

    public static int scaleInt(int pixSize) {
        return com.mob.tools.c.k.a(appContext, designWidth, pixSize);
    }

    public static float dpToPx(Context context, float dpValue) {
        return context.getResources().getDisplayMetrics().density * dpValue;
    }

    /**
     * px转成sp
     */
    public static float pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest whole sp, e.g. 31px at scaledDensity 2 gives 15.5 + 0.5 = 16.
        return (int) (pxValue / fontScale + 0.5f);
    }
}
