/*
 * Activity subclass whose initViews override has an empty body.
 */
package com.rendaro.nethospital.util;

import com.rendaro.nethospital.activity.BaseActivity;

public class TestUtil extends BaseActivity {
    
    @Override
    protected void initViews() {
    }
}
