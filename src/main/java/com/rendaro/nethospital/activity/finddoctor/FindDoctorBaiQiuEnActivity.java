/*
 * Deprecated screen that hosts FindDoctorBaiQiuEnFragment with its back button shown.
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.fragment.FindDoctorBaiQiuEnFragment;

@Deprecated
public class FindDoctorBaiQiuEnActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_finddoctor);
        super.onCreate(savedInstanceState);

        // On recreation the restored fragment is already in place, so returning here keeps a
        // second copy from being added.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new FindDoctorBaiQiuEnFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBackBtn", true);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_finddoctor, fragment).commit();
    }

    @Override
    protected void initViews() {

    }
}
