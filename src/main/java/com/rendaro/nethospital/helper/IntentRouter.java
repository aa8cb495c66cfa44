/*
 * Turns a jump type and value, usually taken from an IM message, into an Intent for the matching
 * screen. It returns null when the type is unknown or its value cannot be used.
 * createIntent(Context, MyMessage) reads the message's jump fields and marks the result with
 * "needUpdateMsg". createIntent(Context, String, String) switches on the type and hands the value
 * to a builder for that target. canHandle runs the same construction against the application
 * context and only checks for a non-null result, so anything that makes a builder return null also
 * makes canHandle false.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.activity.ArticleInfoActivity;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.InterrogationListActivity;
import com.rendaro.nethospital.activity.RetinueDoctorActivity;
import com.rendaro.nethospital.activity.RetinueDoctorInfoActivity;
import com.rendaro.nethospital.activity.VideoInterrogationListActivity;
import com.rendaro.nethospital.activity.VideoPatientDetailActivity;
import com.rendaro.nethospital.activity.myinfo.WalletActivity;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.activity.netconsult.RapidConsultDetailActivity;
import com.rendaro.nethospital.data.MyMessage;

/**
 * 从IM跳转到其它页面的逻辑
 */
public class IntentRouter {

    //可处理跳转
    public static boolean canHandle(MyMessage message) {
        // Builds and throws away a full Intent. For refundDetail this includes reading the cached
        // help words from preferences.
        return message != null && createIntent(MyApplication.getAppContext(), message) != null;
    }

    //根据IM创建跳转
    public static Intent createIntent(Context context, MyMessage message) {
        Intent intent = null;
        // A message without a jump type gives null without reaching the switch.
        if (message != null && !TextUtils.isEmpty(message.getJumpType())) {
            intent = createIntent(context, message.getJumpType(), message.getJumpValue());
            // The "needUpdateMsg" extra is added only to intents built from a message, not to
            // direct calls that pass a type and a value.
            if (intent != null)
                intent.putExtra("needUpdateMsg", true);
        }
        return intent;
    }

    //根据跳转类型创建跳转
    public static Intent createIntent(Context context, String type, String data) {
        Intent intent = null;
        if (!TextUtils.isEmpty(type)) {
            // Types are matched exactly and case-sensitively. Any type not listed leaves intent
            // null.
            switch (type) {
                //图文咨询列表
                case "interrogationList":
                    intent = interrogationListIntent(context);
                    break;
                //图文咨询详情
                case "interrogationDetail":
                    intent = interrogationDetailIntent(context, data);
                    break;
                //视频咨询列表
                case "regnoList":
                    intent = videoInterrogationListIntent(context);
                    break;
                //视频咨询详情
                case "regnoDetail":
                    intent = videoInterrogationDetailIntent(context, data);
                    break;
                //快速问诊详情
                case "rapidConsultDetail":
                    intent = rapidConsultDetailIntent(context, data);
                    break;
                //钱包
                case "couponList":
                    intent = walletIntent(context);
                    break;
                //文章详情
                case "articleDetail":
                    intent = articleDetailIntent(context, data);
                    break;
                //通用Web
                case "web":
                    intent = webIntent(context, data);
                    break;
                //我的家庭医生列表
                case "retinueList":
                    intent = myDoctorIntent(context);
                    break;
                //签约医生详情
                case "retinueDetail":
                    // The value must be exactly "doctorId,patientId". For example, "12,34" opens
                    // doctor 12 for patient 34. "12", "1,2,3" and "12," all give null; the last
                    // because split drops trailing empty strings. ",34" splits into two parts, but
                    // retinueDoctorIntent rejects the empty doctor id.
                    if (!TextUtils.isEmpty(data)) {
                        String[] arrays = data.split(",");
                        if (arrays.length == 2)
                            intent = retinueDoctorIntent(context, arrays[0], arrays[1]);
                    }
                    break;
                //退款详情
                case "refundDetail":
                    intent = refundDetailIntent(context, data);
                    break;
                //订单详情
                case "orderDetail":
                    intent = orderDetailIntent(context, data);
                    break;
                //药品详情
                case "drugDetail":
                    intent = drugDetailIntent(context, data);
                    break;
                //药品详情网页
                case "medicineDetail":
                // Both types share the same web page builder.
                case "web2":
                    intent = medicineDetailIntent(context, data);
                    break;
                //免费咨询
                case "freeConsult":
                    // Both CommonReactActivity cases ignore the jump value and pass a fixed type
                    // and title.
                    intent = new Intent(context, CommonReactActivity.class);
                    intent.putExtra("type", "consult");
                    intent.putExtra("title", "免费咨询");
                    break;
                //在线客服
                case "customerService":
                    intent = new Intent(context, CommonReactActivity.class);
                    intent.putExtra("type", "onlineCS");
                    intent.putExtra("title", "在线客服");
                    break;
            }
        }
        return intent;
    }

    //图文咨询列表
    private static Intent interrogationListIntent(Context context) {
        return new Intent(context, InterrogationListActivity.class);
    }

    //图文咨询详情
    @Nullable
    private static Intent interrogationDetailIntent(Context context, String id) {
        Intent intent = null;
        if (!TextUtils.isEmpty(id)) {
            intent = new Intent(context, NetImageTextInfoActivity.class);
            intent.putExtra("interrogationId", id);
        }
        return intent;
    }

    //视频咨询列表
    private static Intent videoInterrogationListIntent(Context context) {
        Intent intent = new Intent(context, VideoInterrogationListActivity.class);
        // The fixed "type" extra "2" is passed to the list screen unchanged.
        intent.putExtra("type", "2");
        return intent;
    }

    //视频咨询详情
    @Nullable
    private static Intent videoInterrogationDetailIntent(Context context, String id) {
        Intent intent = null;
        if (!TextUtils.isEmpty(id)) {
            intent = new Intent(context, VideoPatientDetailActivity.class);
            intent.putExtra("interrogationId", id);
        }
        return intent;
    }

    //快速问诊详情
    @Nullable
    private static Intent rapidConsultDetailIntent(Context context, String id) {
        Intent intent = null;
        if (!TextUtils.isEmpty(id)) {
            intent = new Intent(context, RapidConsultDetailActivity.class);
            // Uses the "bizId" key, unlike the other detail screens, which use "interrogationId"
            // or "articleId".
            intent.putExtra("bizId", id);
        }
        return intent;
    }

    //钱包
    private static Intent walletIntent(Context context) {
        return new Intent(context, WalletActivity.class);
    }

    //文章详情
    @Nullable
    private static Intent articleDetailIntent(Context context, String id) {
        Intent intent = null;
        if (!TextUtils.isEmpty(id)) {
            intent = new Intent(context, ArticleInfoActivity.class);
            intent.putExtra("articleId", id);
        }
        return intent;
    }

    //通用Web
    @Nullable
    private static Intent webIntent(Context context, String url) {
        // The "http" prefix test also accepts "https" URLs. Anything else, including relative
        // paths, gives null.
        return (!TextUtils.isEmpty(url) && url.startsWith("http")) ?
                CommonWebviewActivity.createIntent(context, url) : null;
    }

    //我的家庭医生列表
    private static Intent myDoctorIntent(Context context) {
        return new Intent(context, RetinueDoctorActivity.class);
    }

    //签约医生详情
    @Nullable
    private static Intent retinueDoctorIntent(Context context, String doctorId, String patientId) {
        Intent intent = null;
        // Only the doctor id is checked; patientId may be empty and is passed through as it is.
        if (!TextUtils.isEmpty(doctorId)) {
            intent = new Intent(context, RetinueDoctorInfoActivity.class);
            intent.putExtra("doctorId", doctorId);
            intent.putExtra("patientId", patientId);
        }
        return intent;
    }

    //退款详情
    @Nullable
    private static Intent refundDetailIntent(Context context, String data) {
        Intent intent = null;
        if (!TextUtils.isEmpty(data)) {
            // The base URL comes only from the cached help words, never from the network, so this
            // returns null until help words have been cached. The jump value is appended with no
            // separator, so the base must end where the id belongs.
            String refundInfoUrl = new HelpWordsLoader().getCachedService().getRefundDetailUrl();
            if (!TextUtils.isEmpty(refundInfoUrl)) {
                String url = refundInfoUrl + data;
                intent = CommonWebviewActivity.createIntent(context, url);
            }
        }
        return intent;
    }

    //订单详情
    @Nullable
    private static Intent orderDetailIntent(Context context, String data) {
        Intent intent = null;
        // Unlike webIntent, the order, drug and medicine pages start CommonWebviewActivity
        // directly with a "url" extra and "hideTitleBar" set to true.
        if (!TextUtils.isEmpty(data) && data.startsWith("http")) {
            intent = new Intent(context, CommonWebviewActivity.class);
            intent.putExtra("url", data);
            intent.putExtra("hideTitleBar", true);
        }
        return intent;
    }

    //药品详情
    @Nullable
    private static Intent drugDetailIntent(Context context, String data) {
        Intent intent = null;
        if (!TextUtils.isEmpty(data) && data.startsWith("http")) {
            intent = new Intent(context, CommonWebviewActivity.class);
            intent.putExtra("url", data);
            intent.putExtra("hideTitleBar", true);
        }
        return intent;
    }

    //药品详情网页
    @Nullable
    private static Intent medicineDetailIntent(Context context, String data) {
        Intent intent = null;
        if (!TextUtils.isEmpty(data) && data.startsWith("http")) {
            intent = new Intent(context, CommonWebviewActivity.class);
            intent.putExtra("url", data);
            intent.putExtra("hideTitleBar", true);
        }
        return intent;
    }
}
