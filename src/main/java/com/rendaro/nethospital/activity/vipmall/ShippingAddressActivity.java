/*
 * Edits a delivery address in a ShippingAddressFragment and saves it to the server. onCreate hands
 * the intent's "address_info" extra and showTips=true to the fragment, and shows a save button in
 * the title bar. Clicking it collects the address from the fragment, validates it and posts it to
 * "/api/address/saveAddress" together with the intent's productId and bizType. On success the id
 * returned by the server is copied onto the address, which is sent back to the caller with
 * RESULT_OK before the activity finishes.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.fragment.ShippingAddressFragment;
import com.rendaro.nethospital.model.SaveAddress;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：修改收货信息
 *
 */
@Deprecated
public class ShippingAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate, before any click on the save button can be handled.
     */
    private ShippingAddressFragment addressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shipping_address);
        super.onCreate(savedInstanceState);

        // 设置界面title
        setBackButtonVisible(true);
        setTitleText("修改收货信息");
        // 设置界面右上角按钮文字
        Button btnSave = (Button) findViewById(R.id.btn_title_bar_right);
        btnSave.setText("保存");
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);

        // 此界面的主要view在fragment中
        addressFragment = new ShippingAddressFragment();

        Bundle bundle = new Bundle();
        // 将intent中的地址信息传递给fragment
        Intent intent = getIntent();
        // The extra is passed on as it is; if the caller gave none, getSerializableExtra yields
        // null and the fragment receives null.
        bundle.putSerializable("address_info", intent.getSerializableExtra("address_info"));
        bundle.putBoolean("showTips", true);
        addressFragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        transaction.replace(R.id.fragment_shipping_address, addressFragment);
        transaction.commit();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("填写收货信息");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_right:
                RecentAddress address = addressFragment.collectAddress();
                saveAddress(address);
                break;
            default:
                break;
        }
    }

    /**
     * 保存收货地址到服务器
     */
    private void saveAddress(final RecentAddress address) {
        // An address that fails validation is not sent, and the screen stays open.
        if (!ShippingAddressFragment.validate(address)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // Whatever addrId the form holds is sent; the id returned by the server replaces it before
        // the address goes back.
        map.put("addrId", address.getAddrId());
        map.put("receiver", address.getReceiver());
        map.put("receiverPhone", address.getReceiverPhone());
        map.put("address", address.getAddress());
        map.put("regionId", address.getRegionId());
        map.put("region", address.getRegion());
        map.put("productId", getIntent().getStringExtra("productId"));
        map.put("bizType", getIntent().getStringExtra("bizType"));

        sendLegacyRequestWithLoadingDialog("/api/address/saveAddress", map, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();

                BaseRequest request = new BaseRequest();
                HttpRequestResponse baseResponse = request.parseResponse(response);

                // On a failed response nothing is returned to the caller, and the activity stays
                // open so the save can be tried again.
                if (baseResponse.result) {
                    // 保存成功后将收货信息带回去
                    SaveAddress saveAddress = (SaveAddress) new BaseRequest().parseElement(baseResponse.data, SaveAddress.class);
                    address.setAddrId(saveAddress.getAddrId());
                    Intent intent = new Intent();
                    intent.putExtra("address_info", address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
