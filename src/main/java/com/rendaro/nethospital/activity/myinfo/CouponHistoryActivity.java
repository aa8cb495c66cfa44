/*
 * Shows cash coupon history by hosting MyCouponFragment, set to type 1, inside this screen's
 * container.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.os.Bundle;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MyCouponFragment;

public class CouponHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_history);
        super.onCreate(savedInstanceState);

        // The fragment is added after setContentView, so its container is already in the layout,
        // and setType runs before the transaction.
        MyCouponFragment fragment = new MyCouponFragment();
        fragment.setType(1);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_activity_coupon_history, fragment).commit();
    }

    @Override
    protected void initViews() {
        setTitleText("历史现金券");
        setBackButtonVisible(true);
    }
}
