/*
 * Links a third-party account (its channel name, user id, nickname and avatar URL arrive as intent
 * extras) to a phone number verified by SMS code. The user can pick a country, which sets the
 * calling code sent with both requests. Requesting a code posts the mobile number and, on success,
 * starts a 60-second countdown that locks the code button and the mobile field. Submitting posts
 * the third-party identity, push client id, mobile, code and calling code to the code-login
 * endpoint, and hands the reply to the inherited processLoginResponse. The mobile and
 * interPhoneCode fields are shared by the code request and the login request.
 */
package com.rendaro.nethospital.activity.thirdlogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.SelectCountryActivity;
import com.rendaro.nethospital.activity.myinfo.UserLoginBaseActivity;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UniteLoginActivity extends UserLoginBaseActivity implements View.OnClickListener {

    private LinearLayout mCountryLayout;
    private Button mSubmitButton;
    private TextView countryText;
    private Button smsCodeButton;
    private EditText mobileInput, smsCodeInput;
    private String mobile;
    /**
     * Starts as "86" to match the "中国" label set in initViews; onActivityResult replaces both when
     * a country is picked.
     */
    private String interPhoneCode = "86";
    private TextView nickname;
    private CircleImageView userAvatar;
    private String nickName;
    private String userIcon;
    private String userId;
    private String channelName;
    private TextView promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unite_login);
        super.onCreate(savedInstanceState);
        nickName = getIntent().getStringExtra("nickName");
        userIcon = getIntent().getStringExtra("userIcon");
        userId = getIntent().getStringExtra("userId");
        channelName = getIntent().getStringExtra("channelName");
        // showUserInfo writes into the nickname and avatar views assigned in initViews, so it must
        // run after those lookups have happened.
        showUserInfo();
    }

    /**
     * 显示第三方账号的昵称和头像
     */
    private void showUserInfo() {
        // The prompt text is loaded first; the nickname and avatar fill in regardless of whether a
        // prompt is available.
        loadPromptText();
        nickname.setText(nickName);
        BaseRequest mBaseRequest = new BaseRequest();
        // Uses ico_hzmr as both the placeholder and the error image, so the avatar never stays
        // blank while userIcon loads or fails.
        mBaseRequest.loadImage(this, userIcon,
                userAvatar, R.drawable.ico_hzmr, R.drawable.ico_hzmr);
    }

    @Override
    protected void initViews() {
        setTitleText("联合登录");
        setBackButtonVisible(true);
        promptText = (TextView) findViewById(R.id.tv_prompt);

        countryText = (TextView) findViewById(R.id.tv_user_country);
        countryText.setText("中国");

        mSubmitButton = (Button) findViewById(R.id.btn_user_register1_submit);
        mCountryLayout = (LinearLayout) findViewById(R.id.ll_user_country);
        userAvatar = (CircleImageView) findViewById(R.id.iv_user_expert_img);
        nickname = (TextView) findViewById(R.id.tv_user_nicknane);
        smsCodeButton = (Button) findViewById(R.id.btn_user_register1_get_sms_code);
        mCountryLayout.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);

        smsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取验证码
                requestSmsCode();
            }
        });

        mobileInput = (EditText) findViewById(R.id.et_user_register1_mobile);
        smsCodeInput = (EditText) findViewById(R.id.et_user_register1_smscode);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled, in red, only while the mobile field holds text;
                // clearing the field disables it and greys it out again.
                if (!TextUtils.isEmpty(s)) {
                    smsCodeButton.setEnabled(true);
                    smsCodeButton.setTextColor(getResources().getColor(R.color.global_text_red));
                } else {
                    smsCodeButton.setEnabled(false);
                    smsCodeButton.setTextColor(getResources().getColor(R.color.color_999));
                }
            }
        });
    }

    /**
     * Locks the code button and the mobile field for 60 seconds after a code is sent, so the
     * number cannot change while a code is pending. Focus and the keyboard move to the code field.
     * A background thread counts down and posts every label change back through runOnUiThread,
     * because views may only be touched on the main thread.
     */
    private void startCountdown() {
        smsCodeButton.setEnabled(false);
        mobileInput.setEnabled(false);
        smsCodeInput.requestFocus();
        AppUtils.showKeyboardDelayed(this, smsCodeInput);
        // The label is captured before the countdown overwrites it, so the final step can restore
        // the original text.
        final String buttonText = smsCodeButton.getText().toString();
        new Thread() {
            @Override
            public void run() {
                // t runs 60, 59, …, 1: each pass sleeps one second and then shows t, so the first
                // label ("60″后重新发出") appears after one second and the last ("1″…") after sixty.
                for (int t = 60; t > 0; t--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // NOP
                    }
                    final int remaining = t;
                    UniteLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smsCodeButton.setText(remaining + "″后重新发出");
                            smsCodeButton.setTextColor(getResources().getColor(R.color.color_999));
                        }
                    });
                }
                // After the loop the button and mobile field are re-enabled, and the saved label
                // and red colour come back.
                UniteLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        smsCodeButton.setEnabled(true);
                        mobileInput.setEnabled(true);
                        smsCodeButton.setText(buttonText);
                        smsCodeButton.setTextColor(getResources().getColor(R.color.global_text_red));
                    }
                });
            }
        }.start();
    }

    private void requestSmsCode() {
        // Stored in the field so that submitLogin and the code request work on the same trimmed
        // number.
        mobile = mobileInput.getText().toString().trim();
        if (!AppUtils.isNotEmpty(mobile)) {
            Toast.makeText(MyApplication.getAppContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("type", "2");
        params.put("interPhoneCode", interPhoneCode);
        // Disabled for the duration of the request to stop repeated taps. It is re-enabled when
        // any response arrives, and startCountdown disables it again if the code was sent.
        smsCodeButton.setEnabled(false);
        sendLegacyRequestWithLoadingDialog("/api/passport/getVerifyCode", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                smsCodeButton.setEnabled(true);
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse resp = baseRequest.parseResponse(response);
                // Only a successful result starts the countdown and shows the "sent" toast; on
                // failure the button is simply usable again.
                if (resp.result) {
                    startCountdown();
                    Toast.makeText(MyApplication.getAppContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_country://选择国家
                Intent intent = new Intent(this, SelectCountryActivity.class);
                // Request code 151 is the one onActivityResult matches to read back the chosen
                // Country.
                startActivityForResult(intent, 151);
                break;
            case R.id.btn_user_register1_submit://联合登录
                submitLogin();
                break;
        }
    }

    private void submitLogin() {
        mobile = mobileInput.getText().toString().trim();
        String smsCode = smsCodeInput.getText().toString().trim();

        // The mobile number uses the same emptiness check as requestSmsCode, while the code uses
        // isNotBlank.
        if (!AppUtils.isNotEmpty(mobile)) {
            Toast.makeText(MyApplication.getAppContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.isNotBlank(smsCode)) {
            Toast.makeText(MyApplication.getAppContext(), "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        // The third-party identity is sent together with the verified mobile; userId from the
        // intent goes out as channelUid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelName", channelName);
        params.put("channelUid", userId);
        params.put("channelUserIcon", userIcon);
        params.put("channelUserName", nickName);
        params.put("clientId", AppUtils.getPushClientId());
        params.put("mobile", mobile);
        params.put("code", smsCode);
        params.put("interPhoneCode", this.interPhoneCode);

        sendLegacyRequest("/api/passport/verifyCodeLogin", params, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                // Login handling, including the "帐号绑定成功" success message, is left to
                // processLoginResponse in the base class.
                processLoginResponse(response, "帐号绑定成功");

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // An OK result for request code 100 closes this screen as well.
                if (resultCode == RESULT_OK) finish();
                break;
            case 151://选择国家返回
                if (resultCode == RESULT_OK) {
                    Serializable country = data.getSerializableExtra("country");
                    // The instanceof check also rejects null, so a missing or mistyped extra
                    // leaves the calling code and label unchanged.
                    if (country != null && (country instanceof Country)) {
                        Country c = (Country) country;
                        interPhoneCode = c.getCountryCallingCode();
                        countryText.setText(c.getCountryName());
                    }
                }
                break;
        }
    }

    /**
     * Replaces the prompt with the third-login message from HelpWordsLoader. The layout's own text
     * stays when the service or message is missing or empty, or when promptText has not been
     * assigned.
     */
    private void loadPromptText() {

        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                if (service != null) {
                    String prompt = service.getThirdLoginmsg();
                    if (promptText != null && !TextUtils.isEmpty(prompt)) {
                        promptText.setText(prompt);
                    }

                }
            }
        });
    }

}
