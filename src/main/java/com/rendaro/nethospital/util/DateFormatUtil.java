/*
 * Turns Unix timestamps in seconds into display text. The two-argument formatTimestamp applies a
 * fixed pattern. formatRelativeTime picks a form by comparing the moment with the start of
 * yesterday and the start of today in the default time zone, and uses the full pattern for older
 * or future times. The one-argument formatTimestamp checks its text before handing it to
 * formatRelativeTime.
 */
package com.rendaro.nethospital.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳格式化处理
 */

public class DateFormatUtil {
    /**
     * 格式化时间
     *
     * @param datetime unix timestamp, 精确到秒
     * @param pattern  已定义好的日期样式，默认为"yyyy-MM-dd HH:mm:ss"
     * @return 已格式化的字符串
     */
    public static String formatTimestamp(String datetime, String pattern) {
        if (datetime == null || datetime.isEmpty() || datetime.equals("null"))
            return "";

        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Appending three zeros turns seconds into milliseconds, e.g. "1500000000" becomes
        // 1500000000000; text that is not numeric throws NumberFormatException here.
        return format.format(new Date(Long.valueOf(datetime + "000")));
    }

    /**
     * 时间的友好显示
     *
     * @param timestamp 要解析的时间戳
     * @return 格式化成的字符串
     */
    public static String formatTimestamp(String timestamp) {
        String result = "";
        // isDigitsOnly rejects signs and decimals, so "-5" returns an empty string; the catch
        // below covers digit runs too long to fit in a long.
        if (TextUtils.isEmpty(timestamp) || !TextUtils.isDigitsOnly(timestamp))
            return result;

        try {
            result = DateFormatUtil.formatRelativeTime(Long.parseLong(timestamp));
        } catch (NumberFormatException e) {
        }

        return result;
    }

    public static String formatRelativeTime(long timestamp) {
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(timestamp * 1000);

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);
        yesterdayDate.set(Calendar.HOUR_OF_DAY, 0);
        yesterdayDate.set(Calendar.MINUTE, 0);
        yesterdayDate.set(Calendar.SECOND, 0);

        String format;
        // A moment before yesterday's midnight, e.g. three days ago, gets the full yyyy-MM-dd
        // HH:mm form.
        if (messageDate.before(yesterdayDate)) {
            format = formatTimestamp(String.valueOf(timestamp), "yyyy-MM-dd HH:mm");
        } else {
            Calendar currentDate = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);

            int hour = messageDate.get(Calendar.HOUR_OF_DAY);
            int min = messageDate.get(Calendar.MINUTE);
            // Reaching here means yesterday or later: yesterday is handled first, then today up to
            // now, and any time after now falls to the full pattern.
            if (messageDate.before(currentDate)) {
                format = String.format(Locale.US, "", hour, min);
            } else if (timestamp <= System.currentTimeMillis() / 1000) {
                int amPm = messageDate.get(Calendar.AM_PM);
                String period = amPm == 0 ? "" : "";
                format = String.format(Locale.US, "", period, hour, min);
            } else {
                format = formatTimestamp(String.valueOf(timestamp), "yyyy-MM-dd HH:mm");
            }
        }

        return format;
    }
}
