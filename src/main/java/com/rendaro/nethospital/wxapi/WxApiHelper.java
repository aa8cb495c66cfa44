/*
 * Subclasses supply the three callbacks. pay builds a PayReq from the server-issued parameters,
 * stores this helper in the static payingHelper and sends the request. The answer arrives later
 * through WXPayEntryActivity and onPayResponse, which clears the static field before calling
 * onResult, so a result reaches the helper at most once. Only one payment is tracked at a time: a
 * later pay call replaces the stored helper.
 */
package com.rendaro.nethospital.wxapi;

import android.app.Activity;

import com.rendaro.nethospital.data.WXPayParams;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器下发的 WXPayParams 发起支付请求，结果由 WXPayEntryActivity 交回 onResult
 * （0 成功，-2 用户取消，其他为失败）
 */
public abstract class WxApiHelper {

    /**
     * The helper whose payment is waiting for WeChat's answer.
     */
    private static WxApiHelper payingHelper;

    private final WXPayParams payParams;
    private final IWXAPI wxApi;

    public WxApiHelper(Activity activity, WXPayParams payParams) {
        this.payParams = payParams;
        // The application context is used, so the API object does not hold the activity.
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), payParams.getAppid());
        wxApi.registerApp(payParams.getAppid());
    }

    /**
     * 是否安装了支持支付的微信版本
     */
    public boolean isSupported() {
        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 打开微信支付
     */
    public void pay() {
        PayReq request = new PayReq();
        request.appId = payParams.getAppid();
        request.partnerId = payParams.getPartnerid();
        request.prepayId = payParams.getPrepayid();
        request.packageValue = payParams.getPackageValue();
        request.nonceStr = payParams.getNoncestr();
        request.timeStamp = payParams.getTimestamp();
        request.sign = payParams.getSign();
        // Stored before the request is sent, so a response can always find its helper.
        payingHelper = this;
        onPayStart();
        if (!wxApi.sendReq(request)) {
            // Cleared when sending fails, so a stray response later is not delivered to this
            // helper.
            payingHelper = null;
            onError("打开微信失败");
        }
    }

    /**
     * WXPayEntryActivity 收到的支付结果
     */
    static void onPayResponse(int errCode) {
        WxApiHelper helper = payingHelper;
        // Cleared before the callback, so onResult may start another pay safely.
        payingHelper = null;
        if (helper != null) {
            helper.onResult(errCode);
        }
    }

    /**
     * 正在打开微信
     */
    protected abstract void onPayStart();

    /**
     * 支付请求没能发出
     */
    protected abstract void onError(String error);

    /**
     * 微信返回的支付结果：0 成功，-2 用户取消
     */
    protected abstract void onResult(int errCode);
}
