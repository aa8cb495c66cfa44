/*
 * Binds a day's body temperature records to the shared edit rows. LogEditAdapter receives the
 * list, the label "体温 ℃" and null as its last argument. It reads and writes each record's
 * temperature and time through the four accessors, so edits go straight into the record objects.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.WriteBodyTemperature;

import java.util.List;

/**
 * A day's body temperature readings to edit.
 */
public class BodyTemperatureAdapter extends LogEditAdapter<WriteBodyTemperature> {

    public BodyTemperatureAdapter(Context context, List<? extends WriteBodyTemperature> records) {
        super(context, records, "体温 ℃", null);
    }

    @Override
    protected String getValue(WriteBodyTemperature record) {
        return record.getBodyTemperature();
    }

    @Override
    protected void setValue(WriteBodyTemperature record, String value) {
        record.setBodyTemperature(value);
    }

    @Override
    protected String getTime(WriteBodyTemperature record) {
        return record.getTime();
    }

    @Override
    protected void setTime(WriteBodyTemperature record, String time) {
        record.setTime(time);
    }
}
