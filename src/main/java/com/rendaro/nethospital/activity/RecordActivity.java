package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.RecordFragment;

/**
 * 我的记录
 */
public class RecordActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so the fragment container exists for the transaction below.
        setContentView(R.layout.activity_record);
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            RecordFragment fragment = new RecordFragment();
            // A new RecordFragment is added only on first creation; the fragment manager restores it afterwards.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_record,fragment).commit();
        }
    }

    @Override
    protected void initViews() {

    }

}
