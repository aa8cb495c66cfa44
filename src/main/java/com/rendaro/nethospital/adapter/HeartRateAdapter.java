/*
 * Edits a day's heart rate readings in place: each row shows one value input bound to the heart
 * rate and a time input bound to the record's time.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.WriteHeartRate;

import java.util.List;

/**
 * A day's heart rate readings to edit.
 */
public class HeartRateAdapter extends LogEditAdapter<WriteHeartRate> {

    public HeartRateAdapter(Context context, List<? extends WriteHeartRate> records) {
        // A null second hint leaves the second value input of each row unbound.
        super(context, records, "心率 次/分", null);
    }

    @Override
    protected String getValue(WriteHeartRate record) {
        return record.getHeartRate();
    }

    @Override
    protected void setValue(WriteHeartRate record, String value) {
        record.setHeartRate(value);
    }

    @Override
    protected String getTime(WriteHeartRate record) {
        return record.getTime();
    }

    @Override
    protected void setTime(WriteHeartRate record, String time) {
        record.setTime(time);
    }
}
