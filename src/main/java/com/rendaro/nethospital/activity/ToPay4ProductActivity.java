/*
 * Runs the payment screen for buying a product. It reads product and order details from the
 * launching Intent and loads pay channels. Depending on the channel info, it shows either a saved
 * shipping address or a new-address form, plus a remark field. onPay collects the address, remark,
 * product values and any chosen member-card, coupon or wallet options into one parameter map and
 * posts it to /api/order/toPay. The server's actionType then picks the next step: a WeChat payment
 * through WxApiHelper, an Alipay launch, or a web page opened for result. Results from the address
 * library, coupon picker and payment pages return through onActivityResult, and most of them close
 * the screen with a result code for the caller.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.PayChannelInfo;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.data.WXPayParams;
import com.rendaro.nethospital.fragment.ShippingAddressFragment;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.model.pay.Paytype;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.wxapi.WxApiHelper;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ToPay4ProductActivity extends ToPayBaseActivity implements View.OnClickListener {

    /**
     * Created only when the pay channel reports no saved address. showFollowupInfo reads the typed
     * address from it only in that case, so it stays null while a saved address is shown.
     */
    private ShippingAddressFragment shippingAddressFragment;
    private ViewGroup existAddressLayout;
    /**
     * Address sent with the order. It is set from the channel's address info, from the address
     * library result (request 100), or from the fragment form in showFollowupInfo.
     */
    private RecentAddress shippingAddress;
    private TextView receiverNameView;
    private TextView receiverPhoneView;
    private TextView receiverAddressView;
    private EditText remarkEdit;

    /**
     * The code passed to finishWithResult when this screen closes reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void start(@NonNull Activity activity, @NonNull ToPayActivity.ToPayIntentBuilder builder, int requestCode) {
        activity.startActivityForResult(builder.createProductIntent(activity), requestCode);
    }

    /**
     * Same as the Activity variant, but the result goes to the fragment. The intent is built with
     * the fragment's host activity as its context.
     */
    public static void start(@NonNull Fragment fragment, @NonNull ToPayActivity.ToPayIntentBuilder builder, int requestCode) {
        fragment.startActivityForResult(builder.createProductIntent(fragment.getActivity()), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any findViewById done during the superclass
        // setup resolves against this layout.
        setContentView(R.layout.activity_topay4product);
        super.onCreate(savedInstanceState);
        showFollowupNotOpenDialog();
    }

    @Override
    protected void initViews() {
        setTitle("支付");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        payButton = (Button) findViewById(R.id.btn_topay_ok);
        payButton.setOnClickListener(this);

        existAddressLayout = (ViewGroup) findViewById(R.id.layout_shipping_address_exist);
        receiverNameView = (TextView) findViewById(R.id.tv_ship_username);
        receiverPhoneView = (TextView) findViewById(R.id.tv_ship_userphone);
        receiverAddressView = (TextView) findViewById(R.id.tv_ship_address);
        remarkEdit = (EditText) findViewById(R.id.tv_topay_remark);
        existAddressLayout.setOnClickListener(this);

        payButton.setEnabled(true);
    }

    // 读取 Intent 参数并加载支付渠道
    private void showFollowupNotOpenDialog() {
        Intent intent = getIntent();
        // The extras go into inherited fields whose names differ from their keys: sourceType holds
        // productId, remark holds productNum, payNote holds productWaittingDay, payAmount holds
        // medicareCardUsername, payTitle holds medicareCardNumber, and payDesc holds
        // memberCardInfoType. onPay sends them back under keys such as productNum, waitingDay and
        // medicareCard.
        bizId = getIntentString("bizId");
        bizType = getIntentString("bizType");
        orderId = getIntentString("orderId");
        sourceType = getIntentString("productId");
        remark = getIntentString("productNum");
        payNote = getIntentString("productWaittingDay");
        payAmount = getIntentString("medicareCardUsername");
        payTitle = getIntentString("medicareCardNumber");
        payDesc = getIntentString("memberCardInfoType");

        // An absent "from" extra leaves resultCode at 0.
        resultCode = intent.getIntExtra("from", 0);
        loadPayChannel(bizType, orderId, sourceType, remark, payNote, payDesc);
    }

    @Override
    protected void showPayChannel(PayChannelInfo payChannel) {
        // The superclass handles the shared pay options first. The address and remark sections
        // appear only when their flags are set, and a null payChannel adds nothing here.
        super.showPayChannel(payChannel);
        if (payChannel != null) {
            if (payChannel.showShipAddress()) {
                // 显示收货地址信息

                findViewById(R.id.layout_shipping_address_root).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_to_pay_paymsg_title).setVisibility(View.VISIBLE);

                // 选择之前的地址
                if (payChannel.existShipAddress()) {
                    existAddressLayout.setVisibility(View.VISIBLE);
                    showShippingAddress(payChannel.getAddressInfo());
                } else {
                    // 不存在历史地址，创建新的地址
                    shippingAddressFragment = new ShippingAddressFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("address_info", payChannel.getAddressInfo());
                    args.putBoolean("showTips", false);
                    shippingAddressFragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // replace swaps any earlier form out of layout_shipping_address_new.
                    // showFollowupInfo reads whichever fragment the field holds last.
                    fragmentTransaction.replace(R.id.layout_shipping_address_new, shippingAddressFragment);
                    fragmentTransaction.commit();
                }
            }

            if (payChannel.showRemark()) {
                findViewById(R.id.layout_topay_remark).setVisibility(View.VISIBLE);

                // The remark box is pre-filled with the channel's remark, and onPay later sends
                // the edited text as description.
                remarkEdit.setText(payChannel.getRemark());
            }
        }
    }

    private void showShippingAddress(RecentAddress address) {
        // On a null address only a toast is shown. The previous shippingAddress and its displayed
        // text stay unchanged.
        if (address == null) {
            Toast.makeText(getApplicationContext(), "获取收货信息错误", Toast.LENGTH_SHORT).show();
        } else {
            shippingAddress = address;
            receiverNameView.setText(address.getReceiver());
            receiverPhoneView.setText(address.getReceiverPhone());
            // Region and street are joined with two spaces, so region "R" and address "A" display
            // as "R  A".
            receiverAddressView.setText(String.format("%s  %s",
                    address.getRegion(), address.getAddress()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes through finishWithResult with RESULT_CANCELED instead of the default back
        // handling, so the caller receives an explicit cancel code.
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its clicks first; this switch reacts only to the saved-address
        // row.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.layout_shipping_address_exist:
                // 跳转到地址库
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService helpwordBean) {
                        String url = helpwordBean.getAddressUrl();
                        if (!TextUtils.isEmpty(url)) {
                            Map<String, String> params = new HashMap<>();
                            params.put("select", "2");
                            url = UrlBuilder.appendParams(url, params);
                            CommonWebviewActivity.startForResult(ToPay4ProductActivity.this, url, 100);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logInfoWithTag("onActivityResult", String.format("result:%s,requestCode:%s", resultCode, requestCode));
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes with no bits above the low 16 are handled here. For example, 100 >>
        // 16 is 0, while a code of 65536 or more is skipped by this switch.
        if (requestCode >> 16 == 0) {
            switch (requestCode) {
                case 100:
                    // 选择地址回调
                    if (resultCode == RESULT_OK && data != null) {
                        // The address page returns its pick as a serialized RecentAddress under
                        // address_info.
                        RecentAddress address = (RecentAddress) data.getSerializableExtra("address_info");
                        showShippingAddress(address);
                    }
                    break;
                case 122:
                    Coupon selectedCoupon = null;
                    if (data != null) {
                        selectedCoupon = (Coupon) data.getSerializableExtra("selectedCoupon");
                    }
                    // With no data, null is passed, along with the coupon count taken from
                    // channelInfo.
                    couponPay.selectCoupon(selectedCoupon, channelInfo.getCouponNumInt());
                    break;
                case 125:
                    // 用户支付，支付结果回调
                    finishWithResult(Activity.RESULT_OK);
                    break;
                case 117:
                    // Request 117 finishes with RESULT_OK only when that screen reported
                    // RESULT_OK; any other result keeps this screen open.
                    if (resultCode == RESULT_OK) {
                        finishWithResult(Activity.RESULT_OK);
                    }
                    break;
                default:
                    // Any other low request code closes the screen with finish() and sets no
                    // explicit result here.
                    finish();
                    break;
            }
        }
    }

    private RecentAddress showFollowupInfo() {
        // With a saved address, the one already held is returned; otherwise the form's current
        // contents are collected.
        if (!channelInfo.existShipAddress()) {
            shippingAddress = shippingAddressFragment.collectAddress();
        }

        return shippingAddress;
    }

    @Override
    protected void onPay() {
        // Clearing the helper makes startWeixinPay build a fresh one with the new order's
        // parameters, because it only creates a helper when the field is null.
        weixinApi = null;
        if (channelInfo == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();

        if (channelInfo.showShipAddress()) {
            // 校验收货信息是否完整
            shippingAddress = showFollowupInfo();
            // If validation fails, the method returns and no request is sent.
            if (!ShippingAddressFragment.validate(shippingAddress)) {
                return;
            }

            params.put("addrId", shippingAddress.getAddrId());
            params.put("receiver", shippingAddress.getReceiver());
            params.put("receiverPhone", shippingAddress.getReceiverPhone());
            params.put("regionId", shippingAddress.getRegionId());
            params.put("region", shippingAddress.getRegion());
            params.put("address", shippingAddress.getAddress());
        }

        if (channelInfo.showRemark()) {
            params.put("description", remarkEdit.getEditableText().toString());
        }

        params.put("productId", sourceType);
        params.put("productNum", remark);
        params.put("waitingDay", payNote);
        params.put("userName", payAmount);
        params.put("medicareCard", payTitle);
        params.put("memberCardInfoType", payDesc);
        params.put("patientId", getIntentString("patientId"));
        params.put("channelName", getIntentString("channelName"));

        params.put("bizType", bizType);
        params.put("bizId", bizId);
        params.put("orderId", orderId);
        // totalMoney goes into orderAmount in String.valueOf form.
        params.put("orderAmount", String.valueOf(totalMoney));

        // When the member card is usable, coupon and wallet are skipped. The card number goes in
        // cardNo, and payChannel carries the WECHATPAY code.
        if (isPayTypeEnabled(memberCardPay)) {
            // 如果可以用会员卡支付，直接使用会员卡支付购买
            params.put("payChannel", PayMethod.WECHATPAY.getCode());
            params.put("cardNo", memberCardPay.getSelectedItem().getId());
            submitOrder(params);
        } else {
            // 使用在线支付、优惠券或钱包支付
            if (isPayTypeEnabled(couponPay)) {
                params.put("couponCode", couponPay.getCoupon().getCouponCode());
            }

            if (isPayTypeEnabled((Paytype) walletPay)) {
                params.put("freeMoney", String.valueOf(walletPay.getMoney()));
            }

            // WECHATPAY is the default when onlinePay is null.
            ToPayBaseActivity.PayMethod payMethod = ToPayBaseActivity.PayMethod.WECHATPAY;
            if (onlinePay != null) {
                payMethod = onlinePay.getPayChannel();
            }
            params.put("payChannel", payMethod.getCode());
            // For KUAIQIAN the map is built but no order is submitted from this method.
            if (payMethod != ToPayBaseActivity.PayMethod.KUAIQIAN) {
                submitOrder(params);
            }
        }
    }

    private void submitOrder(Map<String, String> params) {
        // The order request receives a separate map that holds the same entries.
        Map<String, String> sparams = new HashMap<>();
        for (String key : params.keySet()) {
            sparams.put(key, params.get(key));
        }
        sendLegacyRequest("/api/order/toPay", sparams, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                BaseRequest request = new BaseRequest();
                HttpRequestResponse result = request.parseResponse(response);
                // 取消显示进度条
                ToPay4ProductActivity.this.dismissLoading();

                if (result.result && result.data != null && result.data.isJsonObject()) {
                    JsonObject root = result.data.getAsJsonObject();
                    // orderDetailUrl is replaced only when the reply contains it.
                    if (root.has("orderDetailUrl")) {
                        ToPay4ProductActivity.this.orderDetailUrl = request.parseElement(root.get("orderDetailUrl"), String.class);
                    }
                    JsonObject orderInfo = request.parseElement(root.get("orderInfo"), JsonObject.class);
                    if (orderInfo != null) {
                        // The reply's orderInfo.id becomes orderId, and orderInfo.orderId becomes
                        // productId.
                        ToPay4ProductActivity.this.orderId = request.parseElement(orderInfo.get("id"), String.class);
                        ToPay4ProductActivity.this.productId = request.parseElement(orderInfo.get("orderId"), String.class);
                    }
                    // Both actionType and content must be present before memberProductFlag is
                    // stored in channelType and any payment step starts.
                    if (root.has("actionType") && root.has("content")) {
                        String actionType = request.parseElement(root.get("actionType"), String.class);
                        ToPay4ProductActivity.this.channelType = request.parseElement(root.get("memberProductFlag"), String.class);
                        if (!TextUtils.isEmpty(actionType)) {
                            switch (actionType) {
                                case "weixin":
                                    WXPayParams wxPayParams = request.parseElement(root.get("content"), WXPayParams.class);
                                    ToPay4ProductActivity.this.startWeixinPay(wxPayParams);
                                    break;
                                case "alipay":
                                    String payInfo = request.parseElement(root.get("content"), String.class);
                                    ToPay4ProductActivity.this.launchPayment(payInfo);
                                    break;
                                case "url":
                                    String url = request.parseElement(root.get("content"), String.class);
                                    if (!TextUtils.isEmpty(url)) {
                                        // Request 125 brings the page's result back to case 125,
                                        // which closes this screen with RESULT_OK.
                                        CommonWebviewActivity.startForResult(ToPay4ProductActivity.this, url, 125);
                                    }
                                    break;
                                case "noMemberCard":
                                    String noMemberText = request.parseElement(root.get("content"), String.class);
                                    // The content text is shown in an error dialog.
                                    ToPay4ProductActivity.this.showErrorDialog(noMemberText);
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void startWeixinPay(WXPayParams wxPayParams) {
        // An existing helper is reused with the parameters it was created with. onPay clears it
        // first, so each new order builds its own helper.
        if (weixinApi == null) {
            weixinApi = new WxApiHelper(ToPay4ProductActivity.this, wxPayParams) {
                @Override
                protected void onPayStart() {
                    ToPay4ProductActivity.this.dismissAlertDialog();
                    // The non-cancelable progress dialog also marks a payment in flight; onStop
                    // checks alertDialog to decide whether to offer resuming.
                    ToPay4ProductActivity.this.alertDialog = new ProgressDialog(ToPay4ProductActivity.this);
                    ToPay4ProductActivity.this.alertDialog.setCancelable(false);
                    ToPay4ProductActivity.this.alertDialog.setTitle("正在打开微信。。。");
                    ToPay4ProductActivity.this.alertDialog.show();
                }

                @Override
                protected void onError(String errStr) {
                    ToPay4ProductActivity.this.dismissAlertDialog();
                    // An empty error message is replaced by a fixed fallback text before the
                    // dialog is shown.
                    if (TextUtils.isEmpty(errStr)) {
                        errStr = "未知错误";
                    }
                    if (ToPay4ProductActivity.this.dialogHelper == null) {
                        ToPay4ProductActivity.this.dialogHelper = new DialogHelper();
                    }
                    ToPay4ProductActivity.this.dialogHelper.showTitledConfirmDialog(ToPay4ProductActivity.this, "支付失败！", errStr, "重试", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry calls pay() again on the same helper; once onResult
                                    // has cleared the field, the retry does nothing.
                                    if (ToPay4ProductActivity.this.weixinApi != null) {
                                        ToPay4ProductActivity.this.weixinApi.pay();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }

                // 0 为支付成功，-2 为用户取消
                @Override
                protected void onResult(int errCode) {
                    ToPay4ProductActivity.this.dismissAlertDialog();
                    // Clearing the helper marks the payment as finished, so onStop no longer
                    // offers to continue and a retry does nothing.
                    ToPay4ProductActivity.this.weixinApi = null;
                    if (errCode == 0) {
                        ToPay4ProductActivity.this.openPaySuccessPage();
                    } else {
                        if (ToPay4ProductActivity.this.dialogHelper != null) {
                            ToPay4ProductActivity.this.dialogHelper.dismissAllDialogs();
                        }
                        // errCode -2 gets the cancel toast and any other nonzero code gets the
                        // failure toast. Both close the screen with RESULT_CANCELED.
                        if (errCode == -2) {
                            ToastUtil.showToast("您取消了支付！");
                        } else {
                            ToastUtil.showToast("支付没有成功！");
                        }
                        ToPay4ProductActivity.this.finishWithResult(Activity.RESULT_CANCELED);
                    }
                }
            };
        }
        // When WeChat is unsupported only a toast is shown and pay() is not called.
        if (!weixinApi.isSupported()) {
            ToastUtil.showToast("您的微信版本过低，请更新您的微信！");
        } else {
            weixinApi.pay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is closed whenever the screen stops. While a helper still exists (no
        // onResult yet), a dialog offers to continue paying or to leave.
        if (alertDialog != null) {
            dismissAlertDialog();
            if (weixinApi != null) {
                if (dialogHelper != null) {
                    dialogHelper.dismissAllDialogs();
                }
                if (dialogHelper == null) {
                    dialogHelper = new DialogHelper();
                }
                dialogHelper.showTitledConfirmDialog(ToPay4ProductActivity.this, "正在进行微信支付。。。", "请打开微信，看是否正在进行支付！", "继续支付", "返回上一页",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (weixinApi != null) {
                                    // Continuing calls pay() again with the same parameters.
                                    weixinApi.pay();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaving calls finish() directly, without going through
                                // finishWithResult.
                                finish();
                            }
                        });
            }
        }
    }

}
