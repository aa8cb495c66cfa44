/*
 * Runs a payment from a JSON parameter string: startPay parses it into payParams and hands the
 * content to the WeChat or Alipay flow by action type. Both flows end in handleResult. On success
 * it syncs the order with the server and then opens a success page built from the help-words
 * service; any other outcome opens the order detail page and presses back on the activity.
 * payParams is shared state read by every result path, so startPay must run before any callback
 * fires.
 */
package com.rendaro.nethospital.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.WXPayParams;
import com.rendaro.nethospital.model.ThirdPayParams;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.pay.PaymentCallback;
import com.rendaro.nethospital.pay.PaymentLauncher;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.wxapi.WxApiHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付 辅助类
 */
public class PayHelper {

    private final Activity activity;
    private DialogHelper dialogHelper;
    /**
     * Kept between calls so the retry dialog can pay again with the same helper; cleared once a
     * result arrives.
     */
    private WxApiHelper wxApiHelper;
    private ThirdPayParams payParams;
    private ProgressDialog progressDialog;

    public PayHelper(Activity activity) {
        this.activity = activity;
        this.dialogHelper = new DialogHelper();
    }

    /**
     * 开始付款
     */
    public void startPay(String content) {
        LogUtil.logWarning(content);
        payParams = new BaseRequest().parseJson(content,
                ThirdPayParams.class);
        // A null parse result is treated as bad parameters and stops the payment here.
        if (payParams == null) {
            Toast.makeText(MyApplication.getAppContext(), "支付参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // Action types other than "weixin" and "alipay" match no case, and nothing further
        // happens.
        switch (payParams.getActionType()) {
            case "weixin":
                WXPayParams wxPayParams = new BaseRequest().parseElement(payParams.getContent(),
                        WXPayParams.class);
                wxPay(wxPayParams);
                break;
            case "alipay":
                String aliPayParams = new BaseRequest().parseElement(payParams.getContent(),
                        String.class);
                aliPay(aliPayParams);
                break;
        }

    }

    /**
     * 微信支付
     */
    private void wxPay(WXPayParams wxPayParams) {
        // The helper is built only when none exists, so a second wxPay call before a result reuses
        // the first helper and its original parameters.
        if (wxApiHelper == null) {
            wxApiHelper = new WxApiHelper(activity, wxPayParams) {

                @Override
                protected void onPayStart() {
                    // Dismissing first drops any earlier dialog before showProgress overwrites its
                    // reference.
                    dismissProgress();
                    showProgress();
                }

                @Override
                protected void onError(String error) {
                    dismissProgress();
                    if (TextUtils.isEmpty(error)) {
                        error = "未知错误";
                    }
                    dialogHelper.showTitledConfirmDialog(PayHelper.this.activity, "支付失败！", error,
                            "重试", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry reuses the same helper; it is null only if a result
                                    // has already arrived.
                                    if (wxApiHelper != null) {
                                        wxApiHelper.pay();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    handleResult(false);
                                }
                            });
                }

                @Override
                protected void onResult(int code) {
                    dismissProgress();
                    // Clearing the helper lets the next wxPay build a fresh one with new
                    // parameters.
                    wxApiHelper = null;
                    if (dialogHelper != null) {
                        dialogHelper.dismissAllDialogs();
                    }
                    // 0 counts as success; -2 shows the cancel message; every other code shows the
                    // generic failure message, and all non-zero codes go to the failure path.
                    if (code == 0) {
                        handleResult(true);
                    } else {
                        if (code == -2) {
                            Toast.makeText(MyApplication.getAppContext(), "您取消了支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getAppContext(), "支付没有成功", Toast.LENGTH_SHORT).show();
                        }
                        handleResult(false);
                    }
                }
            };
        }

        if (!wxApiHelper.isSupported()) {
            Toast.makeText(MyApplication.getAppContext(), "您的微信版本过低，请更新您的微信", Toast.LENGTH_SHORT).show();
        } else {
            wxApiHelper.pay();
        }

    }

    /**
     * 支付宝支付
     */
    protected void aliPay(String orderInfo) {
        dismissProgress();
        PaymentCallback paymentCallback = new PaymentCallback() {
            @Override
            public void onPending() {
                Toast.makeText(MyApplication.getAppContext(), "支付完成，支付结果正在确认中。。。",
                        Toast.LENGTH_SHORT).show();
                // A pending result is not treated as success, so the user is sent to the order
                // detail page rather than the success page.
                handleResult(false);
            }

            @Override
            public void onSuccess() {
                Toast.makeText(MyApplication.getAppContext(), "支付成功", Toast.LENGTH_SHORT).show();
                handleResult(true);
            }

            @Override
            public void onError(String errorCode, String errorStr, String resultCode) {
                Toast.makeText(MyApplication.getAppContext(),
                        "支付失败（" + errorCode + ":" + errorStr + "）", Toast.LENGTH_SHORT).show();
                handleResult(false);
            }

            @Override
            public void onCancel() {
                Toast.makeText(MyApplication.getAppContext(), "您取消了支付", Toast.LENGTH_SHORT).show();
                handleResult(false);
            }
        };
        PaymentLauncher paymentLauncher = new PaymentLauncher(activity, paymentCallback);
        paymentLauncher.startPayment(orderInfo);
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(activity);
        // Cancelable, so the back key can close it.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在打开微信。。。");
        progressDialog.show();
    }

    private void dismissProgress() {
        // When the activity is finishing, the dialog is left alone and the field keeps its
        // reference.
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void handleResult(boolean success) {
        if (success) {
            syncOrder(payParams.getOrderInfo().getId());
        } else {
            CommonWebviewActivity.start(activity, payParams.getOrderDetailUrl());
            // The order detail page is started first, and then back is pressed on the current
            // activity.
            activity.onBackPressed();
        }
    }

    private void syncOrder(String orderId) {
        // Open dialogs are closed so only the processing dialog shows during the sync request.
        dialogHelper.dismissAllDialogs();
        dialogHelper.showProgressDialog(activity, "正在处理。。。");
        Map<String, String> param = new HashMap<>();
        param.put("orderId", orderId);
        new BaseRequest().requestWithListener("/api/order/syncPayNotify", param,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String rawJsonString) {
                        dialogHelper.dismissAllDialogs();
                        navigateToResult();
                    }
                });
    }

    private void navigateToResult() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                String paySuccessUrl;
                // A truthy member-product flag selects the pay success URL; otherwise the
                // third-party pay success URL is used.
                if (CommonUtils.isTrueValue(payParams.getMemberProductFlag())) {
                    paySuccessUrl = service.getPaySuccessUrl();
                } else {
                    paySuccessUrl = service.getThirdPaySuccessUrl();
                }
                Map<String, String> params = new HashMap<>();
                params.put("bizId", payParams.getBizId());
                params.put("bizType", payParams.getOrderInfo().getBizType());
                params.put("orderId", payParams.getOrderInfo().getOrderId());
                // Adds bizId, bizType and orderId as parameters to the chosen URL.
                String thirdPaySuccessUrl = UrlBuilder
                        .appendParams(paySuccessUrl, params);
                // The order detail URL is stored on the current activity's intent under
                // "requestExtraData" before the success page is opened for result with request
                // code 125.
                activity.getIntent().putExtra("requestExtraData", payParams.getOrderDetailUrl());
                CommonWebviewActivity.startForResult(activity, thirdPaySuccessUrl, 125);
            }
        });
    }

}
