/*
 * Screen where the user enters delivery details for a prescription order and then moves on to
 * payment. Intent extras give the order amount, emid and prescription disposal id. With an emid, a
 * legacy request loads the saved address, and onParseHttpResponse prefills the form and starts a
 * shipping fee lookup, which also follows every area pick from AreaChooseActivity. Submitting
 * validates the form, saves the address, returns bizType and total price to the caller and opens
 * ToPayActivity. When payment returns, the order page URL from HelpWordsLoader opens in a web view
 * and this screen finishes.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.AddressInfo;
import com.rendaro.nethospital.data.DailPurchasePhone;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.ShippingMoney;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BuyMedicineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ToPayActivity; the area chooser uses the literal 1008.
     */
    private static final int PAY_MEDICINE_ORDER = 125;
    private TextView toPayView;
    private TextView totalMoneyView;
    private TextView priceView;
    private TextView shippingMoneyView;
    private EditText consigneeName;
    private EditText consigneePhone;
    private EditText consigneeAddress;
    private TextView consigneeArea;
    private RelativeLayout consigneeAreaLayout;
    private ToggleButton needTicketSwitch;
    private TextView buyMedicineTelView;
    private ImageView nextButton;
    private CheckBox agreeCheckBox;
    private String emId;
    private String prescriptionDisposalId;
    private AddressInfo addressInfo;
    /**
     * Goods amount from the intent, sent as goodsPrice in every shipping fee request.
     */
    private String orderAmount;
    /**
     * Null until a fee lookup succeeds, and submission is refused while it is null; its total
     * price is what the caller and ToPayActivity receive.
     */
    private ShippingMoney shippingMoney;
    /**
     * Stays "0" until the area chooser or a saved address supplies a value; it is sent as regionId
     * when saving.
     */
    private String regionId = "0";
    /**
     * bizType, bizId and orderId come from the save response; orderId is used again when payment
     * returns.
     */
    private String bizType;
    private String bizId;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate runs initViews,
        // which looks up these views, and records this layout as the default content view.
        setContentView(R.layout.activity_buy_medicine);
        super.onCreate(savedInstanceState);
        // Runs after initViews, so the views it fills already exist.
        showNetworkErrorDialog();
    }

    /**
     * Without an emid no address is requested and the pay text does nothing, since onClick checks
     * the same field.
     */
    private void showNetworkErrorDialog() {
        orderAmount = getIntent().getStringExtra("orderAmount");
        if (!TextUtils.isEmpty(orderAmount)) {
            // The amount stands as the total until a shipping fee response replaces it; for
            // example "100" shows as 100 in the total and as 100元 in the price.
            totalMoneyView.setText(orderAmount);
            priceView.setText(String.format("%s元", orderAmount));
        }

        emId = getIntent().getStringExtra("emid");
        prescriptionDisposalId = getIntent().getStringExtra("prescriptiondisposalId");
        if (!TextUtils.isEmpty(emId)) {
            requestRecAddress();
        }

        submitRegistration();
    }

    /**
     * Fills the agreement text and the customer service phone from HelpWordsLoader; a null result
     * leaves the layout's texts unchanged.
     */
    private void submitRegistration() {
        // 加载提示文字
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                if (dailPurchasingService != null) {
                    agreeCheckBox.setText(dailPurchasingService.getShippingNoticeText());

                    DailPurchasePhone dailPurchasePhone = dailPurchasingService.getPrescriptiondisposal();
                    if (dailPurchasePhone != null) {
                        buyMedicineTelView.setText(String.format("如有疑问可咨询客服%s", dailPurchasePhone.getDailPurchasePhone()));
                    }
                }
            }
        });
    }

    private void requestRecAddress() {
        Map<String, Object> data = new HashMap<>();
        data.put("emId", emId);
        data.put("prescriptiondisposalId", prescriptionDisposalId);
        // Passes this activity as the listener, so the response arrives in onParseHttpResponse
        // below; no other request here is routed there.
        sendLegacyRequestWithLoadingDialog("/api/drug/getRecAddressInfo", data, this);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("填写收货信息");

        toPayView = (TextView) findViewById(R.id.tv_to_pay);
        totalMoneyView = (TextView) findViewById(R.id.tv_total_money);
        shippingMoneyView = (TextView) findViewById(R.id.tv_shipping_money);
        priceView = (TextView) findViewById(R.id.tv_price);
        consigneeName = (EditText) findViewById(R.id.et_consignee_name);
        consigneePhone = (EditText) findViewById(R.id.et_consignee_phone);
        consigneeAddress = (EditText) findViewById(R.id.et_consignee_address);
        consigneeArea = (TextView) findViewById(R.id.et_consignee_area);
        consigneeAreaLayout = (RelativeLayout) findViewById(R.id.rl_consignee_area);
        buyMedicineTelView = (TextView) findViewById(R.id.tv_buy_medicine_tel);
        needTicketSwitch = (ToggleButton) findViewById(R.id.switch_need_ticket);

        consigneeAreaLayout.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);

        // Clicks on nextButton and agreeCheckBox fall to the default case in onClick; the check
        // box keeps its own state, which is read at submit.
        nextButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        toPayView.setOnClickListener(this);
    }

    // ----------------------------------------------------------------------------- 点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_consignee_area:
                // The result comes back in onActivityResult with request code 1008.
                startActivityForResult(new Intent(this, AreaChooseActivity.class), 1008);
                break;
            case R.id.tv_to_pay:
                if (!TextUtils.isEmpty(emId)) {
                    submitConsigneeInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser closed without data gives null and matches neither branch, so area and fee
        // stay unchanged. regionId is replaced even when the extra is missing, and loadShippingFee
        // then sends nothing.
        if (1008 == requestCode && data != null) {
            String areaText = data.getStringExtra("areaText");
            consigneeArea.setText(areaText);
            regionId = data.getStringExtra("regionId");
            loadShippingFee(regionId);
        } else if (requestCode == PAY_MEDICINE_ORDER) {
            // Runs whatever the result code is, so the order page opens however the payment screen
            // was left.
            openMedicineOrderPage(this, orderId);
        }
    }

    /**
     * 从支付页面返回后，打开药品订单页面
     */
    private void openMedicineOrderPage(final Activity mContext, final String orderId) {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                if (dailPurchasingService != null) {
                    String orderUrl = dailPurchasingService.getMedicineOrderUrl();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("orderId", orderId);
                    orderUrl = UrlBuilder.appendParams(orderUrl, params);
                    CommonWebviewActivity.start(mContext, orderUrl, true);
                    finish();
                }
            }
        });
    }

    private void submitConsigneeInfo() {
        String receiver = consigneeName.getText().toString().trim();
        String receiverPhone = consigneePhone.getText().toString().trim();
        String address = consigneeAddress.getText().toString().trim();
        String region = consigneeArea.getText().toString().trim();

        // The invoice switch maps to "1" when on and "0" when off, the same coding
        // onParseHttpResponse reads from the saved address.
        String billType = needTicketSwitch.isChecked() ? "1" : "0";

        // The checks run in order and only the first failing one shows a toast; with a name but no
        // phone, only the phone prompt appears. A missing shipping fee also blocks submission
        // until a fee lookup succeeds.
        if (TextUtils.isEmpty(receiver)) {
            ToastUtil.showToast("请填写收货人");
        } else if (TextUtils.isEmpty(receiverPhone)) {
            ToastUtil.showToast("请填写电话号码");
        } else if (TextUtils.isEmpty(region)) {
            ToastUtil.showToast("请选择省-市-区");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("请填写街道地址");
        } else if (!agreeCheckBox.isChecked()) {
            ToastUtil.showToast("您必须同意委托我司代为取药配送才能提交收货信息");
        } else if (shippingMoney == null) {
            ToastUtil.showToast("运费尚未获取，请稍后再试或重新选择省-市-区");
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("emId", emId);
            data.put("prescriptiondisposalId", prescriptionDisposalId);
            data.put("receiver", receiver);
            data.put("receiverPhone", receiverPhone);
            data.put("address", address);
            data.put("regionId", regionId);
            data.put("region", region);
            data.put("billType", billType);

            sendLegacyRequestWithLoadingDialog("/api/drug/saveRecAddressInfo", data, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    // This listener handles only the save response, so
                    // BaseActivity.onParseHttpResponse and its fields play no part.
                    dismissLoading();

                    HttpRequestResponse httpRequestResponse = new BaseRequest().parseResponse(response);
                    // On failure, or when the data does not parse, nothing happens beyond closing
                    // the dialog.
                    if (httpRequestResponse.result) {
                        SaveRecAddressInfo saveRecAddressInfo = (SaveRecAddressInfo) new BaseRequest().parseElement(httpRequestResponse.data, SaveRecAddressInfo.class);
                        if (saveRecAddressInfo != null) {
                            bizId = saveRecAddressInfo.getBizId();
                            bizType = saveRecAddressInfo.getBizType();
                            orderId = saveRecAddressInfo.getOrderId();
                            // The prescription page that opened this one pays the order with these.
                            Intent result = new Intent();
                            result.putExtra("bizType", bizType);
                            result.putExtra("totalPrice", shippingMoney.getTotalPrice());
                            // The result is set before ToPayActivity opens, so it is in place when
                            // this screen finishes after payment.
                            setResult(RESULT_OK, result);

                            Intent intent = new Intent(BuyMedicineActivity.this, ToPayActivity.class);
                            intent.putExtra("bizType", bizType);
                            intent.putExtra("orderId", orderId);
                            // Payment uses getTotalPrice, while the total view shows
                            // getNewTotalPrice.
                            intent.putExtra("orderAmount", shippingMoney.getTotalPrice());

                            startActivityForResult(intent, PAY_MEDICINE_ORDER);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onParseHttpResponse(String response) {
        // super closes the dialog and fills requestSucceeded and responseData, which are read
        // next.
        super.onParseHttpResponse(response);
        if (requestSucceeded && responseData != null) {
            Type type = new TypeToken<AddressInfo>() {
            }.getType();
            addressInfo = (AddressInfo) new BaseRequest().parseElement(responseData, type);

            // A saved address without a region id is ignored entirely, leaving the form for manual
            // entry.
            if (addressInfo != null && !TextUtils.isEmpty(addressInfo.getRegionId())) {
                regionId = addressInfo.getRegionId();
                consigneeName.setText(addressInfo.getReceiver());
                consigneePhone.setText(addressInfo.getReceiverPhone());
                consigneeAddress.setText(addressInfo.getAddress());
                consigneeArea.setText(addressInfo.getRegion());
                // A bill type of "1" turns the invoice switch on; any other value turns it off.
                needTicketSwitch.setChecked("1".equals(addressInfo.getBillType()));
                loadShippingFee(regionId);
            }
        }
    }

    private void loadShippingFee(String regionId) {
        // An empty or null region id sends no request, so shippingMoney keeps its old value.
        if (!TextUtils.isEmpty(regionId)) {
            Map<String, Object> data = new HashMap<>();
            data.put("areaId", regionId);
            data.put("goodsPrice", orderAmount);
            data.put("type", "0");

            // Sent without a loading dialog; the dismissLoading call in the listener closes any
            // dialog still open from another request.
            sendLegacyRequestWithLoading("/api/order/getShippingFeeWithArea", data, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    dismissLoading();

                    HttpRequestResponse httpRequestResponse = new BaseRequest().parseResponse(response);

                    // A failed lookup keeps the earlier shippingMoney and views, while a
                    // successful one replaces both.
                    if (httpRequestResponse.result && httpRequestResponse.data != null) {
                        JsonObject jsonObject = httpRequestResponse.data.getAsJsonObject();
                        shippingMoney = (ShippingMoney) new BaseRequest().parseElement(jsonObject, ShippingMoney.class);
                        updateShippingViews(shippingMoney);
                    }
                }
            }, false);
        }
    }

    private void updateShippingViews(ShippingMoney shippingMoney) {
        if (shippingMoney != null) {
            totalMoneyView.setText(shippingMoney.getNewTotalPrice());
            priceView.setText(String.format("%s元", shippingMoney.getGoodsPrice()));
            // The fee text changes only when the fee is non-empty; otherwise the previous display
            // stays.
            if (!TextUtils.isEmpty(shippingMoney.getShippingFee())) {
                shippingMoneyView.setText(String.format("%s元", shippingMoney.getShippingFee()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds the save response data; only bizId, bizType and orderId are read, in
     * submitConsigneeInfo.
     */
    private class SaveRecAddressInfo implements NoProguard {

        private String orderUrl;
        private String bizId;
        private String bizType;
        private String orderId;

        public String getOrderUrl() {
            return orderUrl;
        }

        public void setOrderUrl(String orderUrl) {
            this.orderUrl = orderUrl;
        }

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getBizType() {
            return bizType;
        }

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
