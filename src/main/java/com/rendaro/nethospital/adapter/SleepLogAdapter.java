/*
 * Formats sleep history rows: the title is the formatted day, and the value joins the duration in
 * hours with the quality out of five.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.Sleep;

/**
 * Sleep history rows: hours and quality (1 to 5).
 */
public class SleepLogAdapter extends HealthLogAdapter<Sleep> {

    public SleepLogAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(Sleep log) {
        return day(log.getDay());
    }

    @Override
    protected String getValue(Sleep log) {
        return log.getSleepDuration() + "小时  睡眠质量" + log.getSleepQuality() + "/5";
    }
}
