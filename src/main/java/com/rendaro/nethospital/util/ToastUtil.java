/*
 * Shows toasts on the application context, short or with a caller's duration, and skips null or
 * empty messages so no blank toast appears.
 */
package com.rendaro.nethospital.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;

/**
 * Toast打印消息
 */
public class ToastUtil {
    /**
     * display a toast with short duration
     *
     * @param msg
     */
    public static void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Deprecated
    public static void showToast(String msg, int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // duration goes straight to Toast, which expects LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(MyApplication.getAppContext(), msg, duration).show();
    }
}
