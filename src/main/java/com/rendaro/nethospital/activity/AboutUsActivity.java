/*
 * Builds the about screen: the app version, plus the RN bundle version when a non-default server
 * is configured, and four tappable rows. Each row hands off elsewhere: an update check, two web
 * pages built from server paths, and a service agreement page whose URL arrives through the
 * asynchronously loaded help words. When releaseTag is empty, a hidden debug path shows the push
 * client id after enough logo taps. From that dialog the user can post the id back to the server
 * through updateClientId, whose outcome is reported in a one-button message dialog.
 */
package com.rendaro.nethospital.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.UpdateChecker;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views initViews looks up already
        // exist.
        setContentView(R.layout.activity_aboutus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("关于麦苗");
        View logoImage = findViewById(R.id.iv_aboutus_logo);
        logoImage.setOnClickListener(this);

        TextView descriptionText = (TextView) findViewById(R.id.tv_aboutus_description);
        descriptionText.setText(getString(R.string.app_name) + "V" + AppConfig.getInstance().versionName);
        // The RN bundle version is read from preferences and shown only when the configured server
        // is not the default one.
        if (!ServerConfig.isDefaultServer()) {
            String rnVersion = PreferenceHelper.getString("key_rn_bundle_version");
            descriptionText.append("\n\nRN版本号V" + rnVersion);

        }

        findViewById(R.id.layout_aboutus_app_service).setOnClickListener(this);
        findViewById(R.id.layout_aboutus_app_update).setOnClickListener(this);
        findViewById(R.id.layout_aboutus_attention_wechat).setOnClickListener(this);
        findViewById(R.id.layout_aboutus_attention_weibo).setOnClickListener(this);
    }

    /**
     * Created on the first update tap and kept for later taps, so repeated taps all call
     * checkVersion on the same checker.
     */
    private UpdateChecker updateChecker;



    /**
     * Counts logo taps for the life of this activity instance and is reset only after reaching
     * seven.
     */
    private int tapCount;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_aboutus_logo:
                // seven taps on the logo open the debug dialog
                if (TextUtils.isEmpty(AppConfig.getInstance().releaseTag)) {
                    // Taps count only while releaseTag is empty; with a non-empty tag the logo
                    // does nothing. Taps 7, 14, 21 and so on each open the dialog, because the
                    // counter drops back to 0 after each one.
                    tapCount++;
                    if (tapCount == 7) {
                        tapCount = 0;
                        showDebugDialog();
                    }
                }
                break;
            case R.id.layout_aboutus_app_update:
                if (updateChecker == null) {
                    updateChecker = new UpdateChecker(this);
                }
                updateChecker.checkVersion();
                break;
            case R.id.layout_aboutus_attention_wechat:
                CommonWebviewActivity.start(this, ServerConfig.buildUrl("/wechat.html"));
                break;
            case R.id.layout_aboutus_attention_weibo:
                CommonWebviewActivity.start(this, ServerConfig.buildUrl("/weibo.html"));
                break;
            case R.id.layout_aboutus_app_service:
                // The agreement page opens only if the loaded help words carry a non-empty
                // agreement URL; otherwise the tap has no visible effect.
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                        String agreementUrl = helpWords.getServiceAgreementPatUrl();
                        if (!TextUtils.isEmpty(agreementUrl)) {
                            ServiceAgreementActivity.start(AboutUsActivity.this, agreementUrl,false);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showDebugDialog() {
        String pushClientId = AppUtils.getPushClientId();
        // An empty client id means the push service has none. In that case the dialog shows an
        // error note and its button only closes it.
        String clientId = TextUtils.isEmpty(pushClientId) ? "推送服务异常，请向开发者反馈" : pushClientId;

        String doActionText = TextUtils.isEmpty(pushClientId) ? "好的" : "重新向服务器登记在线状态";
        new DialogHelper().showTitledConfirmDialog(this, "调试",
                "推送服务编号：\n" + clientId,
                doActionText,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is attached in both cases, so the empty check is repeated
                        // here to keep the error case from posting an empty id.
                        if (!TextUtils.isEmpty(pushClientId)) {
                            updateClientId(pushClientId);
                        }
                    }
                },
                null);
    }

    private void updateClientId(String pushClientId) {
        // A loading dialog is shown first and dismissed in the response callback before the
        // success or failure message appears.
        showLoadingDialog(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", pushClientId);
        sendRequestWithLoading("/api/common/updateClientId",
                params,
                new ResponseCallback() {

                    @Override
                    public void onResponse2(@NonNull HttpRequestResponse r) {
                        dismissLoading();
                        if (r.result) {
                            showMessageDialog("成功向服务器登记在线状态");
                        } else {
                            // On failure the server's error code and error text are both shown,
                            // each on its own line.
                            showMessageDialog(String.format("操作失败：\n错误码：%s\n错误详情：%s",
                                    r.code, r.error));
                        }
                    }
                }, false);

    }

    private void showMessageDialog(String text) {
        // Builds a dialog with a single "好的" button that just dismisses it; it is used to report
        // the result of updateClientId.
        new DialogHelper().showConfirmDialog(this, text,
                "好的", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);
    }
}
