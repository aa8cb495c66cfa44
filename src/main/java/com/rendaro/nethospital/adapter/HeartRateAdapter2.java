/*
 * Formats heart rate history rows: the title joins the formatted day and the entry's time, and the
 * value appends the per-minute unit to the rate.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.HeartRate;

/**
 * Heart rate history rows.
 */
public class HeartRateAdapter2 extends HealthLogAdapter<HeartRate> {

    public HeartRateAdapter2(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(HeartRate log) {
        return day(log.getDay()) + " " + log.getTime();
    }

    @Override
    protected String getValue(HeartRate log) {
        return log.getHeartRate() + "次/分";
    }
}
