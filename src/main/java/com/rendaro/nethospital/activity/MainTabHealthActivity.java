/*
 * Deprecated screen that hosts MainTabLogFragment in its container and has no views of its own to
 * set up.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.MainTabLogFragment;

/**
 * 首页健康日志列表页面
 */
@Deprecated
public class MainTabHealthActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_health);
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the one already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_home_health,new MainTabLogFragment()).commit();
        }
    }

    @Override
    protected void initViews() {

    }

}
