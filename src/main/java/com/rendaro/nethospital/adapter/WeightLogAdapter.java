/*
 * Formats weight history rows: the title joins the formatted day and time, and the value appends
 * KG to the weight, so "65.5" becomes "65.5KG".
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.Weight;

/**
 * Weight history rows.
 */
public class WeightLogAdapter extends HealthLogAdapter<Weight> {

    public WeightLogAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(Weight log) {
        return day(log.getDay()) + " " + log.getTime();
    }

    @Override
    protected String getValue(Weight log) {
        return log.getBodyWeight() + "KG";
    }
}
