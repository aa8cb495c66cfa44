package com.rendaro.nethospital.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar days as the health log passes them around: "yyyy-MM-dd" text (the date picker also
 * gives "yyyy-M-d"), and the epoch milliseconds of the day's start that the log sends when saving;
 * and visit times, "yyyy-MM-dd HH:mm".
 */
public class DateUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String VISIT_PATTERN = "yyyy-MM-dd HH:mm";

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date());
    }

    /** A day as "yyyy-MM-dd"; "2016-3-5" gives "2016-03-05". A missing or unreadable day is today. */
    public static String formatDate(String date) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date(toTimestamp(date)));
    }

    /** Epoch milliseconds of the start of the day; a missing or unreadable day is today. */
    public static long toTimestamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        try {
            return format.parse(date == null ? getCurrentDate() : date).getTime();
        } catch (ParseException e) {
            return toTimestamp(getCurrentDate());
        }
    }

    /** Now, in the form a visit time is written in: "yyyy-MM-dd HH:mm". */
    public static String getStringDate() {
        return new SimpleDateFormat(VISIT_PATTERN, Locale.CHINA).format(new Date());
    }

    /** Epoch milliseconds of a "yyyy-MM-dd HH:mm" text; 0 when it does not parse. */
    public static long toMillis(String date) {
        try {
            return new SimpleDateFormat(VISIT_PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
