/*
 * Confirms the user's identity with an SMS code before a password change: initViews shows the
 * mobile number from the "mobile" extra through AppUtils.maskMiddle, one button requests a code
 * and the other submits the typed code. The code request passes this activity itself as the
 * response listener, so onParseHttpResponse re-enables the button and, when requestSucceeded,
 * starts a 60-second countdown on a background thread that posts each label change to the UI
 * thread. A successful code check closes this screen and opens ModifyPasswordActivity with "title"
 * and "from" extras.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码之前的身份验证
 */
public class UserChangePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the code typed by the user; it is read and trimmed only when the submit button is
     * clicked.
     */
    private EditText smsCodeInput;
    /**
     * Disabled while a code request is pending and during the countdown; its label is replaced by
     * the remaining seconds and restored afterwards.
     */
    private Button smsCodeButton;

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_user_changepwd);
        super.onCreate(bundle);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("身份确认");

        Intent intent = getIntent();
        String mobile = intent.getStringExtra("mobile");
        if (TextUtils.isEmpty(mobile)) {
            finish();
        }
        // 设置手机号
        TextView mobileTextView = (TextView) findViewById(R.id.tv_user_check_mobile);
        mobileTextView.setText(AppUtils.maskMiddle(mobile));

        smsCodeInput = (EditText) findViewById(R.id.et_user_check_smscode);
        smsCodeButton = (Button) findViewById(R.id.btn_user_check_get_sms_code);
        // Both buttons share this activity as their listener, and onClick branches on the view id.
        smsCodeButton.setOnClickListener(this);

        findViewById(R.id.btn_usercheck_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 获取验证码
        case R.id.btn_user_check_get_sms_code:
            requestVerifyCode();

            break;
        // 下一步
        case R.id.btn_usercheck_submit:
            // Trimming means input made only of spaces counts as empty and shows a toast instead
            // of sending a request.
            String smsCode = smsCodeInput.getEditableText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtil.showToast("请输入验证码", Toast.LENGTH_SHORT);
                break;
            }
            checkVerifyCode(smsCode);
            break;
        default:
            break;
        }
    }

    /**
     * 验证验证码是否正确
     * 
     * @param code
     */
    private void checkVerifyCode(String code) {
        String url = "/api/user_modpassword/checkVerifyCode";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        // The reply goes to this anonymous listener rather than to the activity, so checking a
        // code never triggers the countdown handling in onParseHttpResponse.
        this.sendLegacyRequestWithLoadingDialog(url, params, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest httpParser = new BaseRequest();
                HttpRequestResponse res = httpParser.parseResponse(response);
                // On a false result only the loading is dismissed; the user stays on this screen
                // and can submit again.
                if (res.result) {
                    // Finishing before starting the next activity still launches it, and removes
                    // this screen so going back from the password screen skips it.
                    finish();
                    // 验证码验证成功
                    Intent intent = new Intent(UserChangePwdActivity.this, ModifyPasswordActivity.class);
                    intent.putExtra("title", "修改密码");
                    intent.putExtra("from", 2003);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // Disabled at once so repeated taps cannot send further requests while one is pending.
        smsCodeButton.setEnabled(false);
        String url = "/api/user_modpassword/getVerifyCode";
        // Passing this routes the reply to this class's onParseHttpResponse override; no
        // parameters are sent.
        sendLegacyRequestWithLoadingDialog(url, null, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        // requestSucceeded, a field not declared here, is read only after the base handling has
        // run, so this call must stay first.
        super.onParseHttpResponse(response);
        // Re-enabled whatever the outcome so a failed request can be retried; on success
        // startCountdown disables it again straight away.
        smsCodeButton.setEnabled(true);
        if (requestSucceeded) {
            // 启动倒计时
            startCountdown();
            Toast.makeText(MyApplication.getAppContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        smsCodeButton.setEnabled(false);
        // Captured before any countdown label is written, so the original label can be put back
        // after the last tick.
        final String originalText = smsCodeButton.getText().toString();

        new Thread() {

            @Override
            public void run() {
                // Each pass sleeps before updating, so "60秒" appears after one second and "1秒"
                // after sixty, followed at once by the restore below.
                for (int i = 60; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    // Copied into a final local because the anonymous Runnable may only capture
                    // final values, while i changes each pass.
                    final int k = i;
                    // Views may only be changed on the UI thread, so every label update is posted
                    // there from this worker thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            smsCodeButton.setText(k + "秒");
                        }
                    });
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        smsCodeButton.setEnabled(true);
                        smsCodeButton.setText(originalText);
                    }
                });
            }

        }.start();
    }

}
