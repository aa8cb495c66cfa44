package com.rendaro.nethospital.util;

import android.database.Cursor;
import android.os.Build;

/**
 * 游标操作相关
 */
public class CursorUtil {

    /**
     * 游标关闭
     *
     * @param cursor 数据库游标
     */
    public static void closeCursor(Cursor cursor) {
        // Build.VERSION.SDK is the API level as a string. From API 14 on this method leaves the
        // cursor open.
        if (cursor != null && Integer.parseInt(Build.VERSION.SDK) < 14) { // 仅在 API 14 以下手动关闭
            cursor.close();
        }
    }
}
