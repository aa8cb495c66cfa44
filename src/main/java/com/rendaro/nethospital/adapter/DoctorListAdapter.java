/*
 * Shows each retinue doctor in a listview_item_finddoctor row, using FindDoctorAdapter's view
 * holder stored on the row's tag to cache its six child views. Each bind puts the default avatar
 * in place before loading the doctor's image, joins the name with the short title, and picks icons
 * for the graphic consultation and video statuses. setData replaces the list reference without
 * notifying, so the view updates only after the caller calls notifyDataSetChanged.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.FindDoctorAdapter.FindDoctorViewHolder;
import com.rendaro.nethospital.data.RetinueDoctorInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * List adapter of the patient's retinue doctors, shown in FindDoctorAdapter's doctor card. A tap goes
 * to the list's item listener.
 */
public class DoctorListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; getCount reads its size, so a null list throws.
     */
    private List<RetinueDoctorInfo> doctors;

    public DoctorListAdapter(Context context, List<RetinueDoctorInfo> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    public void setData(List<RetinueDoctorInfo> doctors) {
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FindDoctorViewHolder holder;
        // The holder is made once per inflated row and stored as its tag. A reused row reads it
        // back instead of repeating the six lookups.
        if (view == null) {
            holder = new FindDoctorViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.listview_item_finddoctor, parent, false);
            holder.doctorImage = (CircleImageView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_doctorimage);
            holder.doctorInfo1View = (TextView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_doctorinfo1);
            holder.doctorInfo2View = (TextView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_doctorinfo2);
            holder.doctorInfo3View = (TextView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_doctorinfo3);
            holder.interrogationStatusImage = (ImageView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_status_interrogation);
            holder.videoStatusImage = (ImageView) view
                    .findViewById(R.id.iv_listview_item_finddoctor_status_videointerrogation);
            view.setTag(holder);
        } else {
            holder = (FindDoctorViewHolder) view.getTag();
        }

        RetinueDoctorInfo doctor = doctors.get(position);
        // The placeholder goes in first so a recycled row does not keep the previous doctor's
        // photo while the new image loads.
        holder.doctorImage.setImageDrawable(MyApplication.getAppContext().getResources()
                .getDrawable(R.drawable.ico_hzysmr));
        new BaseRequest().loadImage(context, doctor.getImage(), holder.doctorImage,
                R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
        // For example, a doctor name and the text AppUtils.getDoctorTitleShort returns for the
        // level give "name/title".
        holder.doctorInfo1View.setText(String.format("%s/%s",
                doctor.getDoctorName(), AppUtils.getDoctorTitleShort(doctor.getLevel())));
        holder.doctorInfo2View.setText(doctor.getHospitalName());
        holder.doctorInfo3View.setText(doctor.getSectionName());
        // Only "0" and "1" set an icon. Any other status leaves whatever icon the recycled row
        // already had.
        if ("0".equals(doctor.getGraphicConsultationStatus())) {
            holder.interrogationStatusImage.setImageResource(R.drawable.tuwenzixun2);
        } else if ("1".equals(doctor.getGraphicConsultationStatus())) {
            holder.interrogationStatusImage.setImageResource(R.drawable.tuwenzixun);
        }
        // The video status follows the same rule: values other than "0" and "1" keep the recycled
        // row's previous icon.
        if ("0".equals(doctor.getVideoSeeStatus())) {
            holder.videoStatusImage.setImageResource(R.drawable.shipin2);
        } else if ("1".equals(doctor.getVideoSeeStatus())) {
            holder.videoStatusImage.setImageResource(R.drawable.shipin);
        }
        return view;
    }
}
