/*
 * Hosts FindDoctorFragment with its back button shown, copies the caller's extras into the
 * fragment's arguments, and logs an "AskExpert" event on first resume. When the "from" extra is
 * 3008, the business and fee extras are also read and forwarded.
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.fragment.FindDoctorFragment;
import com.rendaro.nethospital.util.AnalyticsUtil;

public class FindDoctorActivity extends BaseActivity {
    private int sourceFrom;
    private String bizType;
    private String bizId;
    private int changeFrom;
    private String graphicConsultationFee;
    private String videoSeeFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_finddoctor);
        super.onCreate(savedInstanceState);

        // 页面来自哪
        if (getIntent().hasExtra("from")) {
            sourceFrom = getIntent().getIntExtra("from", 0);
            // The business type, id and fee extras are read only for this source value; for any
            // other value those fields stay null and are left out of the arguments.
            if (sourceFrom == 3008) {
                changeFrom = getIntent().getIntExtra("changefrom", 0);
                bizType = getIntent().getStringExtra("bizType");
                bizId = getIntent().getStringExtra("bizId");
                graphicConsultationFee = getIntent().getStringExtra("graphicConsultationFee");
                videoSeeFee = getIntent().getStringExtra("videoSeeFee");
            }
        }
        Fragment fragment = new FindDoctorFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBackBtn", true);
        // The team option is shown unless the caller sends false.
        args.putBoolean("showTeam", getIntent().getBooleanExtra("showTeam", true));
        args.putInt("from", sourceFrom);
        if (sourceFrom == 3008) {
            args.putString("bizType", bizType);
            args.putString("bizId", bizId);
            args.putInt("changefrom", changeFrom);
            args.putString("graphicConsultationFee", graphicConsultationFee);
            args.putString("videoSeeFee", videoSeeFee);
        }
        fragment.setArguments(args);
        // After recreation the fragment manager brings back the earlier fragment, so adding the
        // new one only on a fresh start keeps two copies from stacking in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_finddoctor, fragment).commit();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();

        AnalyticsUtil.trackEvent(FindDoctorActivity.this, "AskExpert");
    }
}
