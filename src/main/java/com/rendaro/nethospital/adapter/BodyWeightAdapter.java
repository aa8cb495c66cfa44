/*
 * Binds a day's weight records to the shared edit rows. LogEditAdapter receives the list, the
 * label "体重 KG" and null as its last argument. Each record's weight and time are read and written
 * through the accessors, so edits land in the record objects themselves.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.WriteWeight;

import java.util.List;

/**
 * A day's weight readings to edit.
 */
public class BodyWeightAdapter extends LogEditAdapter<WriteWeight> {

    public BodyWeightAdapter(Context context, List<? extends WriteWeight> records) {
        super(context, records, "体重 KG", null);
    }

    @Override
    protected String getValue(WriteWeight record) {
        return record.getBodyWeight();
    }

    @Override
    protected void setValue(WriteWeight record, String value) {
        record.setBodyWeight(value);
    }

    @Override
    protected String getTime(WriteWeight record) {
        return record.getTime();
    }

    @Override
    protected void setTime(WriteWeight record, String time) {
        record.setTime(time);
    }
}
