/*
 * Binds medical record entries to list rows that show the section, date, hospital, doctor and
 * patient. getView reuses rows through a holder kept in the view's tag, and every read goes to the
 * list currently held in emrList.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.UserEMR;

import java.util.List;

public class UserEmrAdapter extends BaseAdapter {

    private List<UserEMR> emrList;
    private Context context;

    public UserEmrAdapter(Context context, List<UserEMR> eMRDatas) {
        this.context = context;
        this.emrList = eMRDatas;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
     * notify the view before it shows the new entries.
     */
    public void setData(List<UserEMR> eMRDatas) {
        this.emrList = eMRDatas;
    }

    static class UserEmrViewHolder {
        TextView sectionName;
        TextView date;
        TextView hospitalName;
        TextView doctorName;
        TextView patientName;
    }

    @Override
    public int getCount() {
        return this.emrList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.emrList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        UserEmrViewHolder viewHolder = null;
        // New rows are inflated only when no view is recycled; the holder then caches the five
        // TextViews, which are looked up once per row.
        if (view == null) {
            viewHolder = new UserEmrViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.listview_item_fragment_useremr_list, null);
            viewHolder.sectionName = (TextView) view
                    .findViewById(R.id.tv_listview_item_fragment_useremr_list_sectionname);
            viewHolder.date = (TextView) view
                    .findViewById(R.id.tv_listview_item_fragment_useremr_list_date);
            viewHolder.hospitalName = (TextView) view
                    .findViewById(R.id.tv_listview_item_fragment_useremr_list_hospitalname_hint);
            viewHolder.doctorName = (TextView) view
                    .findViewById(R.id.tv_listview_item_fragment_useremr_list_doctorname);
            viewHolder.patientName = (TextView) view
                    .findViewById(R.id.tv_listview_item_fragment_useremr_list_patientname);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (UserEmrViewHolder) view.getTag();
        }
        // All five texts are set on every bind, so recycled rows show no stale values.
        UserEMR eMRData = this.emrList.get(i);
        viewHolder.date.setText(eMRData.getCreateTimeFormat());
        viewHolder.hospitalName.setText(eMRData.getHospitalName());
        viewHolder.sectionName.setText(eMRData.getSectionName());
        viewHolder.doctorName.setText(eMRData.getDoctorName());
        viewHolder.patientName.setText(eMRData.getPatientName());
        return view;
    }

}
