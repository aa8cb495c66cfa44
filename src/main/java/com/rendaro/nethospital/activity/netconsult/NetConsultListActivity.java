/*
 * Screen with no behavior of its own; initViews does nothing.
 */
package com.rendaro.nethospital.activity.netconsult;

import com.rendaro.nethospital.activity.BaseActivity;

/**网络问诊记录*/
@Deprecated
public class NetConsultListActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }
}
