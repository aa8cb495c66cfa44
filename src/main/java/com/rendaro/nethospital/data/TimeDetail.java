/*
 * One day's schedule: the date and weekday as text and that day's time slots; getTimeparts returns
 * the held list itself, not a copy.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 医生某天的可约时段（getDocSchedual 的 list 元素）。
 */
public class TimeDetail {
    private String date;
    private String week;
    private List<TimePart> timeparts;

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public List<TimePart> getTimeparts() {
        return timeparts;
    }
}
