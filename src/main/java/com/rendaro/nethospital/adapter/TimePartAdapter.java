/*
 * Shows time slots for booking and decides which ones can be tapped. Each slot's look and its
 * isEnabled result both come from the slot's status and selection flag. Status "0" slots are
 * greyed and disabled, the selected slot is green and also disabled, and every other slot is white
 * with dark text and enabled. replaceData swaps the contents and redraws the list.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.TimePart;

import java.util.List;

public class TimePartAdapter extends BaseAdapter {
    private Context context;
    private List<TimePart> timeParts;

    public TimePartAdapter(Context context, List<TimePart> timeParts) {
        super();
        this.context = context;
        this.timeParts = timeParts;
    }

    @Override
    public int getCount() {
        return timeParts.size();
    }

    @Override
    public Object getItem(int position) {
        return timeParts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class TimePartViewHolder {
        TextView timeText;
    }

    /**
     * Clears and refills the same list object that was handed to the constructor, so the caller's
     * own list sees the new contents too. It then notifies the view to redraw.
     */
    public void replaceData(List<TimePart> timeParts) {
        this.timeParts.clear();
        this.timeParts.addAll(timeParts);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TimePartViewHolder holder = null;
        if (view == null) {
            holder = new TimePartViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_section_list, null);
            holder.timeText = (TextView) view.findViewById(R.id.btn_item_sectionlist_name);
            view.setTag(holder);
        }
        else {
            holder = (TimePartViewHolder) view.getTag();
        }
        TimePart tp = timeParts.get(position);
        holder.timeText.setText(tp.getTime());
        
        // White is set first on every bind to undo any grey or green that a recycled row may
        // carry.
        holder.timeText.setBackgroundColor(MyApplication.getInstance().getResources()
                .getColor(R.color.white));
        if("0".equals(tp.getStatus())) {
            holder.timeText.setBackgroundColor(Color.GRAY);
            holder.timeText.setTextColor(MyApplication.getInstance().getResources()
                    .getColor(R.color.light_gray));
        }
        
        
        // Selection is checked last, so its green background wins over the grey. Text colour is
        // set here too, except for an unselected status "0" slot, which keeps its light grey.
        if (tp.getIsSelecter()) {
            holder.timeText.setBackgroundColor(MyApplication.getInstance().getResources()
                    .getColor(R.color.bt_time_color_green));
            holder.timeText.setTextColor(MyApplication.getInstance().getResources()
                    .getColor(R.color.white));
        }
        else if (!"0".equals(tp.getStatus())) {
            holder.timeText.setTextColor(MyApplication.getInstance().getResources()
                    .getColor(R.color.dark_grey));
        }
        return view;
    }

    /**
     * Only slots that are neither status "0" nor already selected accept clicks. For example, a
     * selected slot with status "1" returns false, and an unselected slot with status "1" returns
     * true.
     */
    @Override
    public boolean isEnabled(int position) {
        TimePart tp = timeParts.get(position);
        if ("0".equals(tp.getStatus())) {
            return false;
        }
        else {
            if (tp.getIsSelecter()) {
                return false;
            }
            else {
                return true;
            }
        }
    }

}
