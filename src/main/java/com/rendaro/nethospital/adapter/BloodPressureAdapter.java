/*
 * Formats one blood pressure record for the shared health log row. The title is the formatted day
 * and the time, and the value joins systolic and diastolic with "/", e.g. 120 and 80 give
 * "120/80mmHG".
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.BloodPressure;

/**
 * Blood pressure history rows: systolic/diastolic.
 */
public class BloodPressureAdapter extends HealthLogAdapter<BloodPressure> {

    public BloodPressureAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(BloodPressure log) {
        return day(log.getDay()) + " " + log.getTime();
    }

    @Override
    protected String getValue(BloodPressure log) {
        return log.getSystolicBloodPressure() + "/" + log.getDiastolicBloodPressure() + "mmHG";
    }
}
