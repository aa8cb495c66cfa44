/*
 * Shows Hospital records in listview_item_hospital_list rows, each with the hospital name, its
 * grade text from getGradeCn and its address. The row views are looked up once per inflated row
 * and cached in a ViewHolder kept in the row's tag.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Hospital;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {

    private Context context;
    private List<Hospital> hospitals;


    public HospitalAdapter(Context context, List<Hospital> hospitals) {
        super();
        this.context = context;
        this.hospitals = hospitals;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up views only for a new row; recycled rows take the holder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_hospital_list, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_listview_item_hospital_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_hospital_name);
            holder.gradeView = (TextView) convertView.findViewById(R.id.tv_listview_item_hospital_gradle);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_listview_item_hospital_address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position comes from the list view and indexes straight into the hospitals list, so
        // the list must not shrink without notifyDataSetChanged.
        Hospital hos = hospitals.get(position);
        //显示数据
        holder.nameView.setText(hos.hospitalName);
        // The grade text comes from getGradeCn, while name and address are read directly from
        // public fields.
        holder.gradeView.setText(hos.getGradeCn());
        holder.addressView.setText(hos.address);


        return convertView;
    }

    @Override
    public int getCount() {
        return hospitals.size();
    }

    @Override
    public Object getItem(int position) {
        return hospitals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static holder so it keeps no reference to the adapter; one instance is attached to each
     * inflated row.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView gradeView;
        TextView addressView;
    }
}
