/*
 * Binds a list of DoctorEMR records to rows showing section, date, doctor and patient names. A
 * prescription icon appears only when the record has a prescription URL. The list is held by
 * reference and replaced through setEmrs, which does not notify, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DoctorEMR;

import java.util.List;

public class DoctorEmrAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorEMR> emrs;

    public DoctorEmrAdapter(Context context, List<DoctorEMR> emrs) {
        this.context = context;
        this.emrs = emrs;
    }

    public void setEmrs(List<DoctorEMR> emrs) {
        this.emrs = emrs;
    }

    @Override
    public int getCount() {
        // Throws if a null list was supplied; an empty list yields no rows.
        return emrs.size();
    }

    @Override
    public Object getItem(int position) {
        return emrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as ids, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorEmrViewHolder doctorEmrViewHolder;

        if (convertView == null) {
            doctorEmrViewHolder = new DoctorEmrViewHolder();
            // Inflated with a null parent, so the inflater does not apply the layout params of the
            // XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_fragment_doctoremr_list, null);
            doctorEmrViewHolder.sectionName = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_docemr_list_sectionname);
            doctorEmrViewHolder.date = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_docemr_list_date);
            doctorEmrViewHolder.prescriptionIcon = (ImageView) convertView.findViewById(R.id.ib_chufang);
            doctorEmrViewHolder.doctorName = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_docemr_list_doctorname);
            doctorEmrViewHolder.patientName = (TextView) convertView.findViewById(R.id.tv_listview_item_fragment_docemr_list_patientname);
            doctorEmrViewHolder.prescriptionImage = (ImageView) convertView.findViewById(R.id.iv_chufang_img);
            doctorEmrViewHolder.detailUrlImage = (ImageView) convertView.findViewById(R.id.iv_detail_emrurl_img);
            doctorEmrViewHolder.prescriptionLayout = (LinearLayout) convertView.findViewById(R.id.rl_chufang);
            doctorEmrViewHolder.detailUrlLayout = (LinearLayout) convertView.findViewById(R.id.rl_detail_emrurl);
            // The holder is attached once per inflated row and reused whenever the list recycles
            // that view.
            convertView.setTag(doctorEmrViewHolder);
        } else {
            doctorEmrViewHolder = (DoctorEmrViewHolder) convertView.getTag();
        }

        DoctorEMR doctorEMR = emrs.get(position);
        // The date arrives preformatted from the record; no formatting happens here.
        doctorEmrViewHolder.date.setText(doctorEMR.getCreateTimeFormat());
        doctorEmrViewHolder.sectionName.setText(doctorEMR.getSectionName());
        doctorEmrViewHolder.doctorName.setText(doctorEMR.getDoctorName());
        doctorEmrViewHolder.patientName.setText(doctorEMR.getPatientName());
        // Visibility is set in both branches, so a recycled row never carries over the icon from
        // another record. A null or empty URL hides the icon.
        if (!TextUtils.isEmpty(doctorEMR.getPrescriptionUrl())) {
            doctorEmrViewHolder.prescriptionIcon.setVisibility(View.VISIBLE);
        } else {
            doctorEmrViewHolder.prescriptionIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the looked-up children of one row, so findViewById runs only when the row is first
     * inflated.
     */
    static class DoctorEmrViewHolder {
        TextView sectionName;
        TextView date;
        TextView doctorName;
        TextView patientName;
        ImageView prescriptionIcon;
        ImageView prescriptionImage;
        ImageView detailUrlImage;
        LinearLayout prescriptionLayout;
        LinearLayout detailUrlLayout;
    }
}
