package com.rendaro.nethospital.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串工具：就诊时间等以 "yyyy-MM-dd HH:mm" 表示
 */
public final class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private DateUtil() {
    }

    /** Now, in the form the visit time is written in. */
    public static String getStringDate() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /** Epoch milliseconds of a "yyyy-MM-dd HH:mm" text; 0 when it does not parse. */
    public static long toMillis(String date) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
