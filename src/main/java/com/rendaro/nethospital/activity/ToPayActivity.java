/*
 * Runs the payment page for one order and reports the outcome to the screen that started it.
 * loadIntentData reads the order extras, then loads either the doctor's follow-up service or the
 * pay channels for the order. When the user pays, onPay builds the request parameters from
 * whichever pay types are enabled. postToPay sends them to /api/order/toPay and acts on the
 * reply's actionType: Alipay, WeChat, a result web page, or an error dialog. The weixinApi field
 * carries the WeChat flow across startWeixinPay, its callbacks and onStop, and finishWithResult
 * hands the outcome back to the caller. ToPayIntentBuilder packs the extras this page and
 * ToPay4ProductActivity read.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.MemberPackage;
import com.rendaro.nethospital.data.WXPayParams;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.model.FollowupService;
import com.rendaro.nethospital.model.pay.Paytype;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.wxapi.WxApiHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面
 */
public class ToPayActivity extends ToPayBaseActivity implements View.OnClickListener {

    /**
     * 以startActivityForResult方式启动
     *
     * @param fromActivity    发出支付的类
     * @param intentBuilder   各种参数的Builder
     * @param requestCode    requestCode
     */
    public static void start(@NonNull Activity fromActivity, @NonNull ToPayIntentBuilder intentBuilder, int requestCode) {
        // The builder always targets ToPayActivity, and the caller receives the outcome in its own
        // onActivityResult under the given requestCode.
        fromActivity.startActivityForResult(intentBuilder.createIntent(fromActivity), requestCode);
    }

    /**
     * 以startActivityForResult方式启动
     *
     * @param bizType        业务类型
     * @param orderId        订单号
     * @param orderName      订单名称
     * @param orderAmount    订单金额
     * @param doctorId        医生ID
     * @param requestCode    requestCode
     */
    @Deprecated
    public static void startLegacy(Activity fromActivity, String bizId, String bizType, String orderId, String orderName, String orderAmount, String doctorId, int requestCode) {
        // Only bizType and orderId are checked. If either is null or empty, a toast is shown and
        // nothing starts, so the caller never gets a result for requestCode. Unlike the builder,
        // this path sets no "from" extra and no isOnFollowUpService flag.
        if (TextUtils.isEmpty(bizType) || TextUtils.isEmpty(orderId)) {
            Toast.makeText(MyApplication.getAppContext(), "参数错误", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(fromActivity, ToPayActivity.class);
            intent.putExtra("bizId", bizId);
            intent.putExtra("bizType", bizType);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderName", orderName);
            intent.putExtra("orderAmount", orderAmount);
            intent.putExtra("doctorId", doctorId);
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * An empty or unknown bizType yields "". For "7" and "8", a "province city " prefix is added
     * only when province is non-empty. For example, type "8" with province "P" and city "C" gives
     * "P C 视频问诊"; with an empty province it gives just "视频问诊".
     */
    public static String getPayTitle(String bizType, String province, String city) {
        String payTitle = "";
        if (!TextUtils.isEmpty(bizType)) {
            switch (bizType) {
                case "5":
                    payTitle = "图文咨询";
                    break;
                case "6":
                    payTitle = "视频问诊";
                    break;
                case "7":
                    payTitle = (TextUtils.isEmpty(province) ? "" : province + " " + city + " ") + "图文咨询";
                    break;
                case "8":
                    payTitle =  (TextUtils.isEmpty(province) ? "" : (province + " " + city + " ")) + "视频问诊";
                    break;
                case "12":
                    payTitle = "诊断开药";
                    break;
                case "13":
                    payTitle = "购处方药";
                    break;
            }
        }
        return payTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place while the base class
        // runs its own onCreate.
        setContentView(R.layout.activity_topay);
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so base setup is finished before the channel or
        // follow-up requests start.
        loadIntentData();
    }


    @Override
    protected void initViews() {
        // The back arrow and the pay button share this activity as their click listener. The
        // button is enabled here, before any channel data has loaded.
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        payButton = (Button) findViewById(R.id.btn_topay_ok);
        payButton.setOnClickListener(this);
        payButton.setEnabled(true);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Missing extras become "", so the switch in getPayTitle, isDoctorFollowupBiz, the
        // request params and the result page's URL never see null for these four.
        bizId = AppUtils.nullToEmpty(intent.getStringExtra("bizId"));
        bizType = AppUtils.nullToEmpty(intent.getStringExtra("bizType"));
        orderId = AppUtils.nullToEmpty(intent.getStringExtra("orderId"));
        doctorId = AppUtils.nullToEmpty(intent.getStringExtra("doctorId"));
        // orderAmount is parsed into totalMoney. onPay later sends it back as text via
        // String.valueOf, not the caller's original string.
        totalMoney = CommonUtils.parseDecimal(intent.getStringExtra("orderAmount"));
        // A follow-up business loads the doctor's follow-up service under the title "随诊服务". Every
        // other business loads pay channels keyed by bizType and orderId.
        if (isDoctorFollowupBiz()) {
            loadDoctorFollowup(doctorId);
            //设置页面标题
            setTitleText("随诊服务");
        } else {
            loadPayChannelForOrder(bizType, orderId);
            setTitleText("支付");
        }
    }


    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // The analytics event fires once, on the first resume, not on every return to the page.
        AnalyticsUtil.trackEvent(this, "PayPage");
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishWithResult, so the caller explicitly sees RESULT_CANCELED.
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logInfoWithTag("onActivityResult", String.format("result:%s,requestCode:%s", resultCode, requestCode));
        super.onActivityResult(requestCode, resultCode, data);
        // Request 117 passes RESULT_OK on to the caller and otherwise just finishes. Request 122
        // is the coupon picker: missing data leaves the coupon null before it is passed to
        // selectCoupon. Request 125 is the result page opened by postToPay, and it reports success
        // whatever that page returned. Any other request code closes this page.
        switch (requestCode) {
            case 117:
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(Activity.RESULT_OK);
                } else {
                    finish();
                }
                break;
            case 122: {
                Coupon selectedCoupon = null;
                if (data != null) {
                    selectedCoupon = (Coupon) data.getSerializableExtra("selectedCoupon");
                }
                couponPay.selectCoupon(selectedCoupon, channelInfo.getCouponNumInt());
                break;
            }
            case 125:
                if (isDoctorFollowupBiz()) {
                    // A follow-up business reports the custom code 200 instead of RESULT_OK, so
                    // the caller can tell the two apart.
                    finishWithResult(200);
                } else {
                    finishWithResult(Activity.RESULT_OK);
                }
                break;
            default:
                finish();
        }
    }


    @Override
    protected void onPay() {
        // startWeixinPay only builds a helper when weixinApi is null. Clearing it here makes each
        // payment use the WeChat params from its own server reply.
        weixinApi = null;
        Map<String, String> params = new HashMap<>();
        params.put("bizType", bizType);
        // bizId is reread from the intent rather than taken from the field. Both pass through
        // nullToEmpty, so they give the same value.
        params.put("bizId", AppUtils.nullToEmpty(getIntent().getStringExtra("bizId")));
        params.put("orderId", orderId);
        params.put("orderAmount", String.valueOf(totalMoney));
        if (isDoctorFollowupBiz()) {
            FollowupService service = getFollowupService();
            // followupId and followupDays are sent only once the follow-up service has loaded.
            // Otherwise the request goes without them.
            if (service != null) {
                params.put("followupId", service.getId());
                params.put("followupDays", service.getDays());
            }
        }
        // When member-card pay is enabled, the WeChat channel code is the default. A valid
        // selected package overrides it: a follow-up package switches the channel to FOLLOWUP and
        // adds followupOrderId, and any other package adds cardNo. The early return means coupon,
        // wallet and online-channel parameters are never combined with a member card.
        if (isPayTypeEnabled(memberCardPay)) {
            params.put("payChannel", PayMethod.WECHATPAY.getCode());
            MemberPackage selectItem = memberCardPay.getSelectedItem();//如果会员选中
            if (selectItem != null && selectItem.isValid()) {
                if (selectItem.isFollowupService()){
                    params.put("payChannel", PayMethod.FOLLOWUP.getCode());
                    params.put("followupOrderId", selectItem.getId());
                }else{
                    params.put("cardNo", selectItem.getId());
                }
            }
            postToPay(params);
            return;
        }
        // The coupon and wallet parameters are independent, so both can go in one request
        // alongside the online channel.
        if (isPayTypeEnabled(couponPay)) {
            params.put("couponCode", couponPay.getCoupon().getCouponCode());
        }
        if (isPayTypeEnabled((Paytype) walletPay)) {
            params.put("freeMoney", String.valueOf(walletPay.getMoney()));
        }
        // With no online pay type, the channel falls back to WeChat.
        PayMethod payChannel = PayMethod.WECHATPAY;
        if (onlinePay != null) {
            payChannel = onlinePay.getPayChannel();
        }
        params.put("payChannel", payChannel.getCode());
        // For KUAIQIAN, the parameters are built but no request is sent from this method.
        if (payChannel != PayMethod.KUAIQIAN) {//快钱支付
            postToPay(params);
        }
    }

    private void postToPay(Map<String, String> params) {
        // The copy gives the listener its own snapshot, so later changes to the caller's map do
        // not reach the request.
        final Map<String, String> finalParams = new HashMap<>();
        for (String key : params.keySet()) {
            finalParams.put(key, params.get(key));
        }
        sendLegacyRequest("/api/order/toPay", finalParams, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                final BaseRequest request = new BaseRequest();
                HttpRequestResponse rsp = request.parseResponse(response);
                // The loading indicator is dismissed before the result is checked, so a failed
                // reply also clears it.
                dismissLoading();
                // Only a successful reply whose data is a JSON object is acted on; any other reply
                // ends here with nothing shown.
                if (rsp.result && rsp.data != null && rsp.data.isJsonObject()) {
                    final JsonObject responseObj = rsp.data.getAsJsonObject();
                    if (responseObj.has("orderDetailUrl")) {
                        orderDetailUrl = request.parseElement(responseObj.get("orderDetailUrl"), String.class);
                    }
                    // The server's orderInfo replaces this page's orderId with its "id" and sets
                    // productId from its "orderId". Later steps therefore use the server's
                    // identifiers.
                    JsonObject order = request.parseElement(responseObj.get("orderInfo"), JsonObject.class);
                    if (null != order) {
                        orderId=request.parseElement(order.get("id"), String.class);
                        productId = request.parseElement(order.get("orderId"), String.class);
                    }
                    // A reply is dispatched only when it has both actionType and content.
                    // channelType is taken from memberProductFlag at the same time. An unknown or
                    // empty actionType does nothing.
                    if (responseObj.has("actionType") && responseObj.has("content")) {
                        String actionType = request.parseElement(responseObj.get("actionType"), String.class);
                        channelType = request.parseElement(responseObj.get("memberProductFlag"), String.class);
                        if (!TextUtils.isEmpty(actionType)) {
                            switch (actionType) {
                                case "alipay":
                                    String payInfo = request.parseElement(responseObj.get("content"), String.class);
                                    if (payInfo != null) {
                                        // For Alipay, the content string is passed unchanged to
                                        // launchPayment.
                                        launchPayment(payInfo);
                                    }
                                    break;
                                case "weixin":
                                    WXPayParams weixinParams = request.parseElement(responseObj.get("content"), WXPayParams.class);
                                    if (weixinParams != null) {
                                        startWeixinPay(weixinParams);
                                    }
                                    break;
                                case "url":
                                    String paySuccessUrl = request.parseElement(responseObj.get("content"), String.class);
                                    if (!TextUtils.isEmpty(paySuccessUrl)) {
                                        // The result page opens under request code 125, which
                                        // onActivityResult turns into this page's final result.
                                        CommonWebviewActivity.startForResult(ToPayActivity.this, paySuccessUrl, 125);
                                    }
                                    break;
                                case "noMemberCard":
                                    String message = request.parseElement(responseObj.get("content"), String.class);
                                    // For noMemberCard, the content is shown as the error message.
                                    showErrorDialog(message);
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void startWeixinPay(WXPayParams params) {
        if (weixinApi == null) {
            // The anonymous helper's callbacks update alertDialog, dialogHelper and weixinApi.
            // onStop reads those same fields to decide whether a WeChat payment is still pending.
            weixinApi = new WxApiHelper(this, params) {
                @Override
                protected void onPayStart() {
                    dismissAlertDialog();
                    // A non-cancelable progress dialog is kept in alertDialog. Its presence is
                    // what onStop checks.
                    alertDialog = new ProgressDialog(ToPayActivity.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("正在打开微信。。。");
                    alertDialog.show();
                }

                @Override
                protected void onError(String failMsg) {
                    dismissAlertDialog();
                    if (TextUtils.isEmpty(failMsg)) {
                        // An empty failure message becomes "未知错误". The retry button calls pay
                        // again on the same helper and params, but only while weixinApi is still
                        // set.
                        failMsg = "未知错误";
                    }
                    if (dialogHelper == null) {
                        dialogHelper = new DialogHelper();
                    }
                    dialogHelper.showTitledConfirmDialog(ToPayActivity.this, "支付失败！", failMsg, "重试", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (weixinApi != null) {
                                        weixinApi.pay();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }

                @Override
                protected void onResult(int errCode) {
                    dismissAlertDialog();
                    // Clearing weixinApi marks the payment as settled, so onStop will not prompt
                    // again and the next onPay builds a new helper. Per the WeChat SDK, errCode 0
                    // is success and -2 is user cancel. Every non-zero code shows a toast and
                    // returns RESULT_CANCELED.
                    weixinApi = null;
                    if (errCode == 0) {
                        openPaySuccessPage();
                    } else {
                        if (dialogHelper != null) {
                            dialogHelper.dismissAllDialogs();
                        }
                        if (errCode == -2) {
                            ToastUtil.showToast("您取消了支付！");
                        } else {
                            ToastUtil.showToast("支付没有成功！");
                        }
                        finishWithResult(Activity.RESULT_CANCELED);
                    }
                }
            };
        }
        // If the installed WeChat is unsupported, only a toast is shown: no payment starts and the
        // page stays open.
        if (!weixinApi.isSupported()) {
            ToastUtil.showToast("您的微信版本过低，请更新您的微信！");
        } else {
            weixinApi.pay();
        }

    }
    //支付确认
    @Override
    protected void onStop() {
        super.onStop();
        // The prompt appears only when a progress dialog was shown and weixinApi is still set,
        // meaning WeChat started but has not reported a result. Earlier dialogs are dismissed
        // first so they do not stack. "继续支付" calls pay again, and "返回上一页" finishes without setting
        // a result.
        if (alertDialog != null) {
            dismissAlertDialog();
            if (weixinApi != null) {
                if (dialogHelper != null) {
                    dialogHelper.dismissAllDialogs();
                }
                if (dialogHelper == null) {
                    dialogHelper = new DialogHelper();
                }
                dialogHelper.showTitledConfirmDialog(ToPayActivity.this, "正在进行微信支付。。。", "请打开微信，看是否正在进行支付！", "继续支付", "返回上一页", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (weixinApi != null) {
                                    weixinApi.pay();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //直接退出支付页面
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * The builder is Serializable, so it can be stored or passed along before the intent is built.
     * Most string fields start as "", while the medicare card fields, patientId,
     * memberCardInfoType, channelName and doctorId start as null. setFrom, setChannelName and
     * setDoctorId return void, so they cannot be chained like the other setters.
     */
    public static class ToPayIntentBuilder implements Serializable {
        private int from;
        private String bizId = "";
        private String bizType = "";
        private String orderId = "";
        private String orderName = "";
        private String orderAmount = "";
        private String productId = "";
        private String productNum = "";
        private String productWaittingDay = "";
        private String medicareCardUsername;
        private String medicareCardNumber;
        private String patientId;
        private String memberCardInfoType;
        private String channelName;

        private String doctorId;
        /**
         * This flag is written as the boolean extra "isOnFollowUpService".
         */
        private boolean isOnFollowUpService;//是否随诊服务中

        public void setFrom(int from) {
            this.from = from;
        }

        public ToPayIntentBuilder setBizType(String bizType) {
            this.bizType = bizType;
            return this;
        }

        public ToPayIntentBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public ToPayIntentBuilder setOrderName(String orderName) {
            this.orderName = orderName;
            return this;
        }

        public ToPayIntentBuilder setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
            return this;
        }

        public ToPayIntentBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public ToPayIntentBuilder setProductNum(String productNum) {
            this.productNum = productNum;
            return this;
        }

        public ToPayIntentBuilder setProductWaittingDay(String productWaittingDay) {
            this.productWaittingDay = productWaittingDay;
            return this;
        }

        public ToPayIntentBuilder setMedicareCardUsername(String medicareCardUsername) {
            this.medicareCardUsername = medicareCardUsername;
            return this;
        }

        public ToPayIntentBuilder setMedicareCardNumber(String medicareCardNumber) {
            this.medicareCardNumber = medicareCardNumber;
            return this;
        }

        public ToPayIntentBuilder setPatientId(String patientId) {
            this.patientId = patientId;
            return this;
        }

        public ToPayIntentBuilder setMemberCardInfoType(String memberCardInfoType) {
            this.memberCardInfoType = memberCardInfoType;
            return this;
        }


        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public ToPayIntentBuilder setOnFollowUpService(boolean onFollowUpService) {
            isOnFollowUpService = onFollowUpService;
            return this;
        }
        public Intent createIntent(Context context) {
            // This is the normal payment page; createProductIntent below targets
            // ToPay4ProductActivity with the same extras.
            return fillIntent(new Intent(context, ToPayActivity.class));
        }

        public Intent createProductIntent(Context context) {
            return fillIntent(new Intent(context, ToPay4ProductActivity.class));
        }

        private Intent fillIntent(@NonNull Intent intent) {
            // Every field is written, nulls included. On this page only bizId, bizType, orderId
            // and doctorId are turned into "" by loadIntentData.
            intent.putExtra("from", from);
            intent.putExtra("bizId", bizId);
            intent.putExtra("bizType", bizType);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderName", orderName);
            intent.putExtra("orderAmount", orderAmount);
            intent.putExtra("productId", productId);
            intent.putExtra("productNum", productNum);
            intent.putExtra("productWaittingDay", productWaittingDay);
            intent.putExtra("medicareCardUsername", medicareCardUsername);
            intent.putExtra("medicareCardNumber", medicareCardNumber);
            intent.putExtra("patientId", patientId);
            intent.putExtra("channelName", channelName);
            intent.putExtra("memberCardInfoType", memberCardInfoType);

            intent.putExtra("doctorId", doctorId);
            intent.putExtra("isOnFollowUpService", isOnFollowUpService);
            return intent;
        }
    }

    public static String getPayMethodLabel(String payChanelCode) {
        // The code is looked up through PayMethod.fromCode, the same enum onPay uses for
        // payChannel codes.
        return PayMethod.fromCode(payChanelCode).getLabel();
    }

}
