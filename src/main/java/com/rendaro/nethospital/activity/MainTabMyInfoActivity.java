/*
 * Hosts MyInfoFragment as the "Me" page. The fragment is added only on first creation, because
 * after recreation the fragment manager restores the existing one and adding it again would
 * duplicate it.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.MyInfoFragment;

/**
 * 主页面-我
 */
@Deprecated
public class MainTabMyInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_myinfo);

        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_activity_home_myinfo, new MyInfoFragment())
                    .commit();
        }
    }

    @Override
    protected void initViews() {
    }
}
