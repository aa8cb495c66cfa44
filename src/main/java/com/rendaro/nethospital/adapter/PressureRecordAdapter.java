/*
 * Edits a day's blood pressure readings in place, mapping the first value input to systolic, the
 * second to diastolic and the last to the time.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.WriteBloodPressure;

import java.util.List;

/**
 * A day's blood pressure readings to edit: systolic, diastolic and time.
 */
public class PressureRecordAdapter extends LogEditAdapter<WriteBloodPressure> {

    public PressureRecordAdapter(Context context, List<? extends WriteBloodPressure> records) {
        // Both hints are non-null, so every row binds the second value input as well.
        super(context, records, "收缩压", "舒张压");
    }

    @Override
    protected String getValue(WriteBloodPressure record) {
        return record.getSystolicBloodPressure();
    }

    @Override
    protected void setValue(WriteBloodPressure record, String value) {
        record.setSystolicBloodPressure(value);
    }

    /**
     * Overrides the empty defaults so the second input reads and writes the diastolic value.
     */
    @Override
    protected String getValue2(WriteBloodPressure record) {
        return record.getDiastolicBloodPressure();
    }

    @Override
    protected void setValue2(WriteBloodPressure record, String value) {
        record.setDiastolicBloodPressure(value);
    }

    @Override
    protected String getTime(WriteBloodPressure record) {
        return record.getTime();
    }

    @Override
    protected void setTime(WriteBloodPressure record, String time) {
        record.setTime(time);
    }
}
