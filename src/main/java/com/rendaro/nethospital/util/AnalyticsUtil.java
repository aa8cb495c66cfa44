/*
 * Forwards analytics calls to MobclickAgent: named custom events, and page views logged as a start
 * immediately followed by an end for the same page name.
 */
package com.rendaro.nethospital.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;

/**
 * 用来统计一些信息
 */

public class AnalyticsUtil {
    public static void trackEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void trackPage(@NonNull String pageName) {
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onPageEnd(pageName);
    }
}
