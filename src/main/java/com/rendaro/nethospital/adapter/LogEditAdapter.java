/*
 * Backs an edit list where each row holds inputs for one record: a value, an optional second value
 * and a time. Subclasses map those inputs to record fields through the getter and setter pairs.
 * Every keystroke is written straight into the record, so the caller's list already holds the
 * edited data; the adapter has no save step.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.rendaro.nethospital.R;

import java.util.List;

/**
 * The rows of a day's readings on an edit page: the value (two for blood pressure) and the time,
 * written back into the caller's list as they are typed.
 */
public abstract class LogEditAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * The caller's own list; its records are changed in place as the user types.
     */
    private final List<? extends T> records;
    private final String valueHint;
    /**
     * Null means the row has no second value input, and getView then skips binding it.
     */
    private final String value2Hint;

    protected LogEditAdapter(Context context, List<? extends T> records, String valueHint, String value2Hint) {
        this.context = context;
        this.records = records;
        this.valueHint = valueHint;
        this.value2Hint = value2Hint;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public T getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time, so no watcher of a recycled row writes into another record.
        View row = LayoutInflater.from(context).inflate(R.layout.item_log_edit, parent, false);
        // Final so that the anonymous setters below write into this row's record.
        final T record = records.get(position);
        bind((EditText) row.findViewById(R.id.et_log_value), valueHint, getValue(record), new Setter() {
            public void set(String text) {
                setValue(record, text);
            }
        });
        if (value2Hint != null) {
            bind((EditText) row.findViewById(R.id.et_log_value2), value2Hint, getValue2(record), new Setter() {
                public void set(String text) {
                    setValue2(record, text);
                }
            });
        }
        // The time input gets no hint, so it keeps whatever hint the layout gives it.
        bind((EditText) row.findViewById(R.id.et_log_time), null, getTime(record), new Setter() {
            public void set(String text) {
                setTime(record, text);
            }
        });
        return row;
    }

    private void bind(EditText input, String hint, String text, final Setter setter) {
        // Visibility is set only here, so an input that bind never touches keeps the visibility
        // the layout declares.
        input.setVisibility(View.VISIBLE);
        if (hint != null) {
            input.setHint(hint);
        }
        // The text is set before the watcher is added, so filling the field does not write back
        // into the record.
        input.setText(text);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setter.set(s.toString());
            }
        });
    }

    /**
     * Lets one bind method route typed text to any of the three record fields.
     */
    private interface Setter {
        void set(String text);
    }

    protected abstract String getValue(T record);

    protected abstract void setValue(T record, String value);

    /**
     * Called only when a second hint is given; subclasses with a single value can keep both
     * defaults.
     */
    protected String getValue2(T record) {
        return null;
    }

    protected void setValue2(T record, String value) {
    }

    protected abstract String getTime(T record);

    protected abstract void setTime(T record, String time);
}
