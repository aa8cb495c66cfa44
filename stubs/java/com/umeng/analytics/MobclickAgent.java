package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng analytics' MobclickAgent (the served jar fails JVM bytecode verification):
 * records each call, in order, as "method: argument" for tests to read, and sends nothing.
 */
public class MobclickAgent {

    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        record("onResume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent", eventId);
    }

    public static void onPageStart(String pageName) {
        record("onPageStart", pageName);
    }

    public static void onPageEnd(String pageName) {
        record("onPageEnd", pageName);
    }

    public static void reportError(Context context, String error) {
        record("reportError", error);
    }

    public static List<String> getRecorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    private static void record(String method, String argument) {
        RECORDED.add(method + ": " + argument);
    }
}
