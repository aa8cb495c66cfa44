/*
 * Lists the coupons passed in by the caller and lets the user pick one, choose none, or bind a new
 * code on the server, then hands the choice back as the activity result. loadCoupons reads the
 * preset code and the list from the Intent, fills the coupons list shared with CouponAdapter, and
 * marks the matching coupon as selected. Picking an item, tapping the no-coupon row, pressing back
 * or pressing the title bar's back button all end in returnResult, which reports RESULT_OK with
 * selectedCoupon and the whole current list. bindCoupon replaces the list with the server's reply
 * when the bind succeeds.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.CouponAdapter;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseCouponActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView couponListView;
    /**
     * A single list instance shared with CouponAdapter, so refreshCoupons changes it in place
     * instead of replacing it.
     */
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private TextView emptyView;
    private CouponAdapter couponAdapter;
    private EditText couponEditText;
    private ImageView checkImage;
    /**
     * Code of the coupon already in use when the screen opened; empty means none.
     */
    private String preCouponCode;
    /**
     * Null means no coupon, and it is returned as null in that case.
     */
    private Coupon selectedCoupon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. loadCoupons runs after it because it uses
        // checkImage and couponListView, which initViews assigns.
        setContentView(R.layout.activity_usecoupon);
        super.onCreate(savedInstanceState);
        loadCoupons();
    }

    @Override
    protected void initViews() {

        setTitleText("使用现金券");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        couponListView = (PullToRefreshListView) findViewById(R.id.lv_mycoupon_list);
        findViewById(R.id.bt_mycoupon_band).setOnClickListener(this);
        checkImage = (ImageView) findViewById(R.id.iv_usecoupon_isuse);
        couponEditText = (EditText) findViewById(R.id.et_mycoupon_band);
        emptyView = (TextView) findViewById(R.id.tv_mycoupon_list_nodata);

        findViewById(R.id.bt_mycoupon_band).setOnClickListener(this);
        findViewById(R.id.rl_usecoupon_isuse).setOnClickListener(this);

        // Pull-to-refresh is switched off, so the view acts as a plain list.
        couponListView.setMode(PullToRefreshBase.Mode.DISABLED);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Coupon coupon = (Coupon) adapterView.getItemAtPosition(position);
                // Tapping any coupon selects it and closes the screen at once through
                // selectCoupon.
                selectCoupon(coupon);
            }
        });
    }

    private void loadCoupons() {
        preCouponCode = getIntent().getStringExtra("preCouponCode");
        // Sets the check mark on the no-coupon row: one drawable when there is no preset code, the
        // other when a coupon is preset. selectCoupon uses the same pair of drawables.
        if (TextUtils.isEmpty(preCouponCode)) {
            checkImage.setImageResource(R.drawable.ico_gou);
        } else {
            checkImage.setImageResource(R.drawable.ico_konggou);
        }
        couponAdapter = new CouponAdapter(this, coupons, CouponAdapter.CouponType.UseCoupon);
        couponListView.setAdapter(couponAdapter);
        // The "list" extra may be absent. refreshCoupons then leaves the list empty and the views
        // unchanged.
        refreshCoupons((List<Coupon>) getIntent().getSerializableExtra("list"));
        // The preset coupon stays selected until the user picks another one.
        for (Coupon coupon : coupons) {
            // If several coupons share the preset code, the last one in the list ends up selected.
            if (!TextUtils.isEmpty(preCouponCode) && preCouponCode.equals(coupon.getCouponCode())) {
                selectedCoupon = coupon;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first on every click, including the bind button, before any
        // branch can return.
        AppUtils.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                returnResult();
                break;
            case R.id.rl_usecoupon_isuse:
                // Clears the selection and returns the result at once.
                selectCoupon(null);
                break;
            case R.id.bt_mycoupon_band:
                Editable text = couponEditText.getEditableText();
                String couponCode = text.toString();
                // An empty code only shows a toast, and no request is sent.
                if (TextUtils.isEmpty(couponCode)) {
                    Toast.makeText(getApplicationContext(), "请输入现金券码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String orderId = getIntent().getStringExtra("orderId");
                bindCoupon(couponCode, orderId);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel. Like every other exit, it returns RESULT_OK with the current
        // selection.
        returnResult();
    }

    private void returnResult() {
        Intent intent = new Intent();
        // selectedCoupon may be null, meaning no coupon. The whole list is returned as well, so
        // the caller also receives coupons bound on this screen.
        intent.putExtra("selectedCoupon", selectedCoupon);
        intent.putExtra("coupons", (Serializable) coupons);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the code together with bizType, orderId and productId taken from the launching Intent;
     * any missing extra is put in as a null value.
     */
    private void bindCoupon(String couponCode, String orderId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("couponCode", couponCode);
        params.put("bizType", getIntent().getStringExtra("bizType"));
        params.put("orderId", orderId);
        params.put("productId", getIntent().getStringExtra("productId"));
        sendLegacyRequestWithLoadingDialog("/api/coupon/bindCoupon", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String content) {
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse requestResponse = baseRequest.parseResponse(content);
                // Only a successful result updates the list; otherwise this listener just
                // dismisses the loading dialog.
                if (requestResponse.result) {
                    Type listType = new TypeToken<List<Coupon>>() {
                    }.getType();
                    // The data element is parsed as a List<Coupon> and replaces the whole
                    // displayed list. selectedCoupon still points to the object from the earlier
                    // list.
                    List<Coupon> list = (List<Coupon>) new BaseRequest().parseElement(requestResponse.data, listType);
                    refreshCoupons(list);
                    Toast.makeText(UseCouponActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Updates the check mark and the adapter highlight, then calls returnResult, so one tap both
     * selects the coupon and closes the screen.
     */
    private void selectCoupon(Coupon coupon) {
        if (coupon == null) {
            checkImage.setImageResource(R.drawable.ico_gou);
            couponAdapter.setKeyword("");
        } else {
            checkImage.setImageResource(R.drawable.ico_konggou);
            couponAdapter.setKeyword(coupon.getCouponCode());
        }
        this.selectedCoupon = coupon;
        couponAdapter.notifyDataSetChanged();
        returnResult();
    }

    private void refreshCoupons(List<Coupon> list) {
        // A null list leaves everything unchanged. An empty list clears the coupons and shows
        // emptyView instead of the list.
        if (list != null) {
            coupons.clear();
            if (!list.isEmpty()) {
                coupons.addAll(list);
            }
            // Each refresh resets the highlight to the preset code, not to the current selection.
            couponAdapter.setKeyword(preCouponCode);
            couponAdapter.notifyDataSetChanged();

            if (coupons.isEmpty()) {
                couponListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                couponListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

}
