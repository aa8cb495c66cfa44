package com.rendaro.nethospital.activity;

import android.os.Bundle;

import com.rendaro.nethospital.R;

/**
 * 版权声明页面
 */
public class CopyRightActivity extends BaseActivity {

    /**
     * Static page. As in the other pages, the layout is set before super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_copyright);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("版权声明");
    }

}
