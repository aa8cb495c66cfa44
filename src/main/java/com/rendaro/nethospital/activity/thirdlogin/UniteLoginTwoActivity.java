/*
 * Second step of the deprecated third-party sign-up: the user sets a password and accepts a
 * service agreement, then the account is registered and bound. The agreement page loads into an
 * embedded web view; a load error opens a dialog that either disables the agreement checkbox or
 * re-enables it and reloads. The checkbox state drives whether the submit button is enabled. The
 * activity itself is the listener for the register request. Its onParseHttpResponse chains a
 * user-info request, stores the returned User, connects hospital Wi-Fi and opens the main screen,
 * clearing the activities above it.
 */
package com.rendaro.nethospital.activity.thirdlogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 联合登录第二步
 * 已过期
 */
@Deprecated
public class UniteLoginTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;
    private String password;
    private String deviceId;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private AlertDialog errorDialog;
    private String agreementUrl;
    private HJWebView agreementWebView;
    private String mobile;
    private boolean agreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unite_login_two);
        super.onCreate(savedInstanceState);
        // nullToEmpty turns a missing "mobile" extra into an empty string.
        mobile = AppUtils.nullToEmpty(getIntent().getStringExtra("mobile"));
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
    }

    @Override
    protected void initViews() {
        setTitleText("联合登录");
        setBackButtonVisible(true);
        agreementWebView = (HJWebView) findViewById(R.id.wv_webview);
        passwordInput = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(this);
        findViewById(R.id.btn_user_register2_submit).setOnClickListener(this);
        agreementCheckBox = (CheckBox) findViewById(R.id.chk_user_register1_agreement);
        // The whole "agree" row toggles the checkbox through onClick, not just the box itself.
        findViewById(R.id.ll_agree).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.chk_user_register1_agreement))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton chk, boolean checked) {
                        // The submit button's enabled state follows the checkbox, so registration
                        // can only be submitted while the agreement is ticked, including when
                        // onClick ticks it programmatically.
                        UniteLoginTwoActivity.this
                                .findViewById(R.id.btn_user_register2_submit)
                                .setEnabled(checked);
                    }
                });
        agreementText = (TextView) findViewById(R.id.tv_user_register1_agreement);
        // Underlines the agreement text so it reads as a link; tapping it opens the agreement
        // full-screen via onClick.
        agreementText.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        agreementText.setOnClickListener(this);

        // Once the help words arrive, the agreement URL is stored for later reloads and the error
        // handler is installed before the first load, so a failure on that load already reaches
        // the dialog.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                agreementUrl = service.getServiceAgreementPatUrl();
                setWebErrorHandler(agreementWebView);
                agreementWebView.loadUrl(agreementUrl);
            }
        });

    }

    private void setWebErrorHandler(HJWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showNetworkErrorDialog();
            }
        });
    }

    private void showNetworkErrorDialog() {
        // The dialog is built once and reused; later errors only show it again.
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(this).setMessage("请检查您的网络，重新加载试试")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling disables the checkbox, so with the agreement unread the
                            // row click can no longer tick it and submission stays blocked.
                            errorDialog.dismiss();
                            ((CheckBox) UniteLoginTwoActivity.this.findViewById(R.id.chk_user_register1_agreement))
                                    .setEnabled(false);
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CheckBox) UniteLoginTwoActivity.this.findViewById(R.id.chk_user_register1_agreement))
                                    .setEnabled(true);
                            // Confirming re-enables the checkbox and retries the stored URL;
                            // another failure brings the same dialog back.
                            agreementWebView.loadUrl(agreementUrl);
                        }
                    })
                    .create();
        }
        errorDialog.show();
    }

    /**
     * Receives the registerAndbind reply, because submitRegistration passes this activity as the
     * listener.
     */
    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        // requestSucceeded is read after super.onParseHttpResponse has handled the response; only
        // then is the user profile fetched.
        if (requestSucceeded) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("clientId", AppUtils.getPushClientId());
            sendLegacyRequestWithLoadingDialog("/api/user_passport/getUserInfo", params,
                    new HttpParseListener() {
                        @Override
                        public void onParseHttpResponse(String response) {
                            dismissLoading();
                            BaseRequest BaseRequest = new BaseRequest();
                            HttpRequestResponse resp = BaseRequest.parseResponse(response);
                            // A failed result or missing data leaves the user on this screen with
                            // no navigation.
                            if (resp.result && null != resp.data) {
                                User user = (User) (new BaseRequest()).parseElement(resp.data,
                                        new TypeToken<User>() {
                                        }.getType());
                                // A null parsed User shows an error toast, but the main screen
                                // still opens below because navigation follows either branch.
                                if (user == null) {
                                    Toast.makeText(MyApplication.getAppContext(), "服务器响应不正确",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    MyApplication.setUser(user);
                                    connectHospitalWifi();
                                    Toast.makeText(MyApplication.getAppContext(), "注册成功",
                                            Toast.LENGTH_SHORT).show();
                                }
                                Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
                                // CLEAR_TOP removes any activities above an existing
                                // MainDrawerActivity in the task, so the sign-up screens do not
                                // remain on the back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    private void submitRegistration() {
        password = passwordInput.getText().toString().trim();

        // Only the length rule in isValidPasswordLength is checked before sending.
        if (!AppUtils.isValidPasswordLength(password)) {
            Toast.makeText(MyApplication.getAppContext(), "密码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The password goes out as the output of AppUtils.hashString, not as typed.
        params.put("password", AppUtils.hashString(password));
        params.put("clientId", AppUtils.getPushClientId());
        sendLegacyRequestWithLoadingDialog("/api/user_passport/registerAndbind", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_inclue_layout_inputpwd_showpwd://显示或隐藏密码
                // Flips whether the password field shows or masks its text.
                AppUtils.togglePasswordVisibility(((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd)));
                break;
            case R.id.btn_user_register2_submit://提交密码
                submitRegistration();
                break;
            case R.id.ll_agree:
                // Unticking always works; ticking works only while the checkbox is enabled, which
                // the error dialog's cancel button turns off.
                if (agreementCheckBox.isChecked()) {
                    agreementCheckBox.setChecked(false);
                    agreed = false;
                } else if (agreementCheckBox.isEnabled()) {
                    agreementCheckBox.setChecked(true);
                    agreed = true;
                }
                break;
            case R.id.tv_user_register1_agreement://查看协议
                // The URL is fetched again, and the agreement opens in CommonWebviewActivity only
                // when it is non-empty.
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService service) {
                        String agreeUrl = service.getServiceAgreementPatUrl();
                        if (!TextUtils.isEmpty(agreeUrl)) {
                            CommonWebviewActivity.start(UniteLoginTwoActivity.this, agreeUrl, false);
                        }
                    }
                });
                break;
        }

    }

}
