/*
 * Formats one blood glucose record for the shared health log row.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.BloodGlucose;

/**
 * Blood glucose history rows: before/after the meal of the row's slot (1 to 4).
 */
public class BloodGlucoseAdapter extends HealthLogAdapter<BloodGlucose> {

    private static final String[] MEALS = {"早餐", "午餐", "晚餐", "睡前"};

    public BloodGlucoseAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(BloodGlucose log) {
        // getTime must be "1" to "4"; for example "3" picks MEALS[2], 晚餐. Non-numeric text or a
        // slot outside that range throws.
        return day(log.getDay()) + " " + MEALS[Integer.parseInt(log.getTime()) - 1];
    }

    @Override
    protected String getValue(BloodGlucose log) {
        // The value joins the before-meal and after-meal readings with "/" and appends the unit
        // text.
        return log.getBeforeDinnerBG() + "/" + log.getAfterDinnerBG() + "mmOl/L";
    }
}
