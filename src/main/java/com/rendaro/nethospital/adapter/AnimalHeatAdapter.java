/*
 * Formats one body temperature record for the shared health log row. The title is the formatted
 * day followed by the time, and the value is the reading with "℃", e.g. "36.5℃".
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.AnimalHeat;

/**
 * Body temperature history rows.
 */
public class AnimalHeatAdapter extends HealthLogAdapter<AnimalHeat> {

    public AnimalHeatAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(AnimalHeat log) {
        return day(log.getDay()) + " " + log.getTime();
    }

    @Override
    protected String getValue(AnimalHeat log) {
        return log.getBodyTemperature() + "℃";
    }
}
