/*
 * Static explanation screen with a back button, a fixed title and a fixed intro text.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rendaro.nethospital.R;

/**
 * 值班医生：咨询没有指定医生时由值班医生团队解答，点击值班医生头像或入口时打开本页说明
 */
public class DoctorOnDutyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks up tv_doctor_on_duty_intro, so the layout is set before super.onCreate
        // runs.
        setContentView(R.layout.activity_doctor_on_duty);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("值班医生");
        TextView introText = (TextView) findViewById(R.id.tv_doctor_on_duty_intro);
        introText.setText("值班医生团队由平台执业医生轮流值守。您提问时没有指定医生，将由值班医生为您解答。");
    }
}
