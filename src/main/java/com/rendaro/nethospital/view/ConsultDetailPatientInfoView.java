/*
 * Shows a consultation's patient details. The view inflates its layout into itself and exposes the
 * value TextViews as public fields, which callers fill directly. Only the continued-time row is
 * private; it is set through setContinuedTime, which also shows or hides that whole row. Both
 * constructors run initViews, so the fields are bound as soon as the view is built.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;

public class ConsultDetailPatientInfoView extends LinearLayout {
    /**
     * Row holding continuedView; setContinuedTime shows or hides it as one unit.
     */
    private LinearLayout continuedLayout;
    private TextView continuedView;
    public TextView heightView;
    public TextView weightView;
    /**
     * systolicView and diastolicView are bound to the first and second blood-pressure ids.
     */
    public TextView systolicView;
    public TextView diastolicView;
    public TextView breathView;
    public TextView pulseView;

    public TextView bloodTypeView;
    public TextView timeView;
    public TextView describeView;
    public TextView experienceView;

    public TextView nameView;
    public TextView ageView;
    public TextView sexView;

    public ConsultDetailPatientInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public ConsultDetailPatientInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated children are added to this LinearLayout, and the
        // returned view is this layout itself.
        View view = layoutInflater.inflate(R.layout.consult_detail_patient_info, this, true);
        heightView = (TextView) view.findViewById(R.id.tv_fill_patient_height);
        weightView = (TextView) view.findViewById(R.id.tv_fill_patient_weight);
        systolicView = (TextView) view.findViewById(R.id.tv_fill_patient_blood_pressure1);
        diastolicView = (TextView) view.findViewById(R.id.tv_fill_patient_blood_pressure2);
        breathView = (TextView) view.findViewById(R.id.tv_fill_patient_blood_breath);
        pulseView = (TextView) view.findViewById(R.id.tv_fill_patient_blood_pulse);
        bloodTypeView = (TextView) view.findViewById(R.id.tv_fill_patient_blood_type);
        describeView = (TextView) view.findViewById(R.id.tv_fill_patient_describe);
        timeView = (TextView) view.findViewById(R.id.tv_fill_patient_time);
        experienceView = (TextView) view.findViewById(R.id.tv_fill_patient_experience);

        nameView = (TextView) view.findViewById(R.id.tv_fill_patient_name);
        ageView = (TextView) view.findViewById(R.id.tv_fill_patient_age);
        sexView = (TextView) view.findViewById(R.id.tv_fill_patient_sex);

        continuedLayout = (LinearLayout) view.findViewById(R.id.ll_fill_patient_continued);
        continuedView = (TextView) view.findViewById(R.id.tv_fill_patient_continued);
    }

    public void setContinuedTime(final String continuedTime) {
        // Null or empty text sets the row to GONE, removing its space. Any other text makes it
        // visible, so repeated calls can switch it either way.
        if (!TextUtils.isEmpty(continuedTime)) {
            continuedLayout.setVisibility(VISIBLE);
            continuedView.setText(continuedTime);
        } else {
            continuedLayout.setVisibility(GONE);
        }
    }

}
