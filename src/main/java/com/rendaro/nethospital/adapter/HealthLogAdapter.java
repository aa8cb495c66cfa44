/*
 * Base for the read-only history lists of the health logs: each row is Android's two-line list
 * item, with a title from getTitle above a value from getValue. Subclasses supply those two
 * strings per entry and may call day to turn stored seconds into a date. Callers fill the list
 * through setData, which also refreshes the view.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The history rows of a health-log page: the day (and time) of an entry above its values.
 */
public abstract class HealthLogAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so getCount returns 0 until setData is first called.
     */
    private List<T> logs = new ArrayList<>();

    protected HealthLogAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list by reference and asks the ListView to redraw; the list must not be
     * null, since getCount calls size on it.
     */
    public void setData(List<T> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public T getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; both text views are rewritten for every position, so
            // no text from an earlier entry remains.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        T log = logs.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getTitle(log));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(getValue(log));
        return convertView;
    }

    /** The entry's day, given in unix seconds, as "yyyy-MM-dd". */
    protected static String day(String day) {
        return DateFormatUtil.formatTimestamp(day, "yyyy-MM-dd");
    }

    protected abstract String getTitle(T log);

    protected abstract String getValue(T log);
}
