/*
 * Collects a shipping address for mailing a paper sick-leave note, submits it to create an order,
 * then hands over to the payment screen. On create it shows the note fee from the intent, requests
 * the most recently used address for bizType 15 and loads the notice text. Choosing an area opens
 * AreaChooseActivity under request code 1008; its result replaces the region and triggers a
 * shipping fee lookup that refreshes the fee and total. Submitting validates the fields and saves
 * the address with the sick-leave id and region id. When an order is parsed, it starts
 * ToPayActivity and finishes with RESULT_OK.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.OrderDetail;
import com.rendaro.nethospital.data.RecentAddressInfo;
import com.rendaro.nethospital.data.ShippingMoney;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请邮寄纸质假条
 */
public class NoteAddressActivity extends BaseActivity implements View.OnClickListener {
    private EditText addressEdit,phoneEdit,nameEdit,remarkEdit;
    private TextView priceText,shippingNameText,totalPriceText,areaText,shippingFeeText,noticeText,payButton;
    private OrderDetail orderDetail;
    private ImageView clearButton;
    private RelativeLayout areaLayout;
    private ShippingMoney shippingMoney;
    private String sickLeaveId = "";
    /**
     * Sent as regionId on submit; stays "0" unless an area result supplies a new value.
     */
    private String regionId = "0";
    private String price;//纸质假条费用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_note_address);
        super.onCreate(savedInstanceState);

        // priceText is used right after super.onCreate, so it must already be bound by then; a
        // missing price extra leaves the fee text untouched.
        sickLeaveId = getIntent().getStringExtra("sickLeaveId");
        price = getIntent().getStringExtra("price");
        if (price != null) {
            priceText.setText(price + "元");
        }
        // Both loads are started here without waiting on each other.
        loadRecentAddress();
        loadNotice();
    }

    @Override
    protected void initViews() {
        this.setBackButtonVisible(true);
        setTitleText("申请邮寄纸质假条");
        priceText = (TextView) this.findViewById(R.id.tv_price);
        shippingNameText = (TextView) this.findViewById(R.id.tv_shipping_name);
        totalPriceText = (TextView) this.findViewById(R.id.tv_total_money);
        payButton = (TextView) this.findViewById(R.id.btn_to_pay);
        shippingFeeText = (TextView) this.findViewById(R.id.tv_shipping_money);
        clearButton = (ImageView) this.findViewById(R.id.iv_cancle);
        remarkEdit = (EditText) this.findViewById(R.id.et_remark);
        noticeText = (TextView) this.findViewById(R.id.tv_address_message);
        nameEdit = (EditText) this.findViewById(R.id.et_consignee_name);
        phoneEdit = (EditText) this.findViewById(R.id.et_consignee_phone);
        addressEdit = (EditText) this.findViewById(R.id.et_consignee_address);
        areaText = (TextView) this.findViewById(R.id.et_consignee_area);
        areaLayout = (RelativeLayout) this.findViewById(R.id.rl_consignee_area);
        areaLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // The address inputs stay disabled until the recent-address response arrives with a
        // success result, which is the only place in this class that enables them.
        nameEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        addressEdit.setEnabled(false);
        areaLayout.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_consignee_area:
                startActivityForResult(new Intent(this, AreaChooseActivity.class), 1008);
                break;
            case R.id.iv_cancle:
                // The clear icon empties only the receiver name field.
                nameEdit.setText("");
                break;
            case R.id.btn_to_pay:
                submitAddress();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-null result data is accepted whatever the resultCode. regionId is taken from the
        // returned extra; if that is null or empty, loadShippingFee sends no request.
        if (1008 == requestCode && data != null) {
            String area = data.getStringExtra("areaText");
            areaText.setText(area);
            regionId = data.getStringExtra("regionId");
            loadShippingFee(regionId);
        }
    }

    /**根据地址加载运费*/
    private void loadShippingFee(String id) {
        if (!TextUtils.isEmpty(id)) {
            Map<String, Object> params = new HashMap<>();
            params.put("areaId", id);
            // areaId carries the chosen region and type is sent as the fixed value "1".
            params.put("type", "1");
            // The request shows a loading indicator, which the listener dismisses first thing in
            // its callback.
            this.sendLegacyRequestWithLoading("/api/order/getShippingFeeWithArea", params, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String which) {
                    dismissLoading();
                    HttpRequestResponse res = new BaseRequest().parseResponse(which);
                    // A failed result or missing data leaves the previously shown fee and total
                    // unchanged.
                    if (res.result && res.data != null) {
                        JsonObject data = res.data.getAsJsonObject();
                        shippingMoney = (ShippingMoney) new BaseRequest().parseElement(data, ShippingMoney.class);
                        showShippingInfo();
                    }
                }
            },false);
        }
    }

    private void showShippingInfo() {
        // Each label is overwritten only when the server sent a non-empty value, so an empty fee
        // keeps whatever the recent-address load showed.
        if (!TextUtils.isEmpty(shippingMoney.getShippingFee())) {
            shippingFeeText.setText(shippingMoney.getShippingFee() + "元");
        }
        if (!TextUtils.isEmpty(shippingMoney.getTotalPrice())) {
            totalPriceText.setText(shippingMoney.getTotalPrice());
        }
    }

    /**提交地址并获取订单信息*/
    private void submitAddress() {

        final String name = nameEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        final String address = addressEdit.getText().toString().trim();
        final String area = areaText.getText().toString().trim();

        // Checks run in the order name, phone, area, street address, and only the first missing
        // one is reported; for example, an empty name and phone shows just the receiver prompt.
        if(TextUtils.isEmpty(name)){
            ToastUtil.showToast("请填写收货人");
        }else if (TextUtils.isEmpty(phone)){
            ToastUtil.showToast("请填写电话号码");
        }else if(TextUtils.isEmpty(area)){
            ToastUtil.showToast("请选择省-市-区");
        }else if(TextUtils.isEmpty(address)){
            ToastUtil.showToast("请填写街道地址");
        }else{

            Map<String, Object> params = new HashMap<>();
            params.put("receiver", name);
            params.put("receiverPhone", phone);
            params.put("address", address);
            params.put("region", area);
            params.put("sickLeaveId", sickLeaveId);
            // bizType 15 is the same value the recent-address request uses.
            params.put("bizType", "15");
            params.put("regionId", regionId);

            // The saveAddress response data is parsed as OrderDetail.
            this.sendLegacyRequestWithLoadingDialog("/api/address/saveAddress", params, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String which) {
                    dismissLoading();
                    HttpRequestResponse res = new BaseRequest().parseResponse(which);
                    if (res.result) {
                        orderDetail = (OrderDetail) new BaseRequest().parseElement(res.data, OrderDetail.class);

                        // Payment starts only for a parsed order, and RESULT_OK is set before
                        // finish so the caller receives a success result.
                        if(orderDetail != null){
                            ToPayActivity.startLegacy(NoteAddressActivity.this,orderDetail.getBizId(),orderDetail.getBizType(),orderDetail.getOrderId()
                                    ,orderDetail.getProductName(),orderDetail.getOrderAmount(), null, 0);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载最近使用的地址
     */
    private void loadRecentAddress(){
        Map<String,Object> params = new HashMap<>();
        params.put("bizType", "15");

        this.sendLegacyRequestWithLoadingDialog("/api/address/recentAddress", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String which) {
                dismissLoading();
                HttpRequestResponse res = new BaseRequest().parseResponse(which);
                if (res.result) {
                    RecentAddressInfo addressInfo = (RecentAddressInfo) new BaseRequest().parseElement(res.data, RecentAddressInfo.class);
                    // All four address fields and the fee labels come from this one response; the
                    // total is shown as returned, without the 元 suffix added to the fee.
                    nameEdit.setText(addressInfo.getAddress().getReceiver());
                    phoneEdit.setText(addressInfo.getAddress().getReceiverPhone());
                    addressEdit.setText(addressInfo.getAddress().getAddress());
                    areaText.setText(addressInfo.getAddress().getRegion());
                    shippingFeeText.setText(addressInfo.getShippingFee()+"元");
                    totalPriceText.setText(addressInfo.getTotalPrice());
                    shippingNameText.setText(addressInfo.getShippingFeeName());

                    // Enabling happens only after the fields are filled, so the user edits a
                    // prefilled address.
                    nameEdit.setEnabled(true);
                    phoneEdit.setEnabled(true);
                    addressEdit.setEnabled(true);
                    areaLayout.setEnabled(true);
                }
            }
        });
    }


    /**加载温馨提示语*/
    private void loadNotice() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                // A null help-words object leaves the notice text as laid out.
                if (helpWords != null) {
                    String notice = helpWords.getShippingLeaveNoticeText();
                    noticeText.setText(notice);
                }
            }
        });
    }

}
