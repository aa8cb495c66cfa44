/*
 * Maps a tapped row back to the activity's doctors list. It then starts RetinueDoctorInfoActivity
 * with that doctor's doctorId and patientId as extras.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rendaro.nethospital.data.RetinueDoctorInfo;

/**
 * 点击随诊医生：打开该医生的随诊详情
 */
class DoctorItemClickListener implements AdapterView.OnItemClickListener {

    private final RetinueDoctorActivity activity;

    DoctorItemClickListener(RetinueDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list counts its header row as position 0.
        RetinueDoctorInfo doctor = activity.doctors.get(position - 1);
        Intent intent = new Intent(activity, RetinueDoctorInfoActivity.class);
        intent.putExtra("doctorId", doctor.getDoctorId());
        intent.putExtra("patientId", doctor.getPatientId());
        activity.startActivity(intent);
    }
}
