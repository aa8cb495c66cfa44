package com.rendaro.avsdk.util;

import android.content.Context;

/** Converts dp to pixels for the SDK's own views. */
public class DisplayUtil {

    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
