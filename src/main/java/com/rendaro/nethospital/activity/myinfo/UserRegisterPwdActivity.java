/*
 * Second registration step: reads the calling code and mobile passed by the previous page and
 * checks the password length. It then sends the hashed password with the device id to
 * saveUserInfo. Once that succeeds, it logs in with the calling code, the mobile, the same hashed
 * password and the push client id. A User parsed from the login reply is stored in MyApplication
 * and connectHospitalWifi is called. This page then finishes and MainDrawerActivity starts with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册-输入密码
 */
public class UserRegisterPwdActivity extends BaseActivity
{

    private String mobile;

    /**
     * The trimmed plain text is kept after submitPassword so login can hash it again. It is set
     * before saveUserInfo is sent, and login runs only after that request succeeds.
     */
    private String password;

    private EditText pwdEdit;

    private String interPhoneCode;

    /**
     * Read once in onCreate and sent only with saveUserInfo.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_user_register2);
        super.onCreate(savedInstanceState);

        // Missing extras pass through nullToEmpty before login puts them in its request map.
        interPhoneCode = AppUtils.nullToEmpty(getIntent().getStringExtra("interPhoneCode"));
        mobile = AppUtils.nullToEmpty(getIntent().getStringExtra("mobile"));
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission; without it the platform throws a
        // SecurityException.
        deviceId = telephonyManager.getDeviceId();
    }

    @Override
    protected void initViews()
    {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("用户注册");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        pwdEdit = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Looks the field up by id again; it is the same view held in pwdEdit.
                AppUtils.togglePasswordVisibility((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd));
            }
        });
        // 下一步
        findViewById(R.id.btn_user_register2_submit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submitPassword();
            }
        });
    }

    /**
     * 提交密码 并等待服务端验证，验证成功，登录进入首页。
     */
    private void submitPassword()
    {
        password = pwdEdit.getText().toString().trim();
        // A password failing the length check only shows a toast; nothing is sent.
        if (!AppUtils.isValidPasswordLength(password))
        {
            Toast.makeText(MyApplication.getAppContext(), "密码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            // Only the hash goes into the map. login hashes the same trimmed text, so both
            // requests carry the same value.
            map.put("password", AppUtils.hashString(password));
            map.put("deviceId", deviceId);
            sendLegacyRequestWithLoadingDialog("/api/user_register/saveUserInfo", map, this);
        }
    }

    @Override
    public void onParseHttpResponse(String responseString)
    {
        super.onParseHttpResponse(responseString);
        // login starts only after saveUserInfo succeeds; a failure leaves the user on this page.
        if (requestSucceeded)
        {
            // 登录
            login();
        }
    }

    /**
     * 登录服务端，成功后保存服务端返回的User并进入首页
     */
    private void login()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("interPhoneCode", interPhoneCode);
        map.put("mobile", mobile);
        map.put("password", AppUtils.hashString(password));
        String appId = AppUtils.getPushClientId();
        map.put("clientId", appId);

        sendLegacyRequestWithLoadingDialog("/api/user_passport/login", map, new HttpParseListener()
        {
            @Override
            public void onParseHttpResponse(String responseString)
            {
                // This listener replaces the activity's own handler, so it dismisses the loading
                // dialog itself before parsing.
                dismissLoading();
                HttpRequestResponse requestResponse = new BaseRequest().parseResponse(responseString);
                if (requestResponse.result)
                {
                    // A successful result whose data does not parse into a User does nothing: no
                    // toast and no navigation.
                    User user = (User) new BaseRequest().parseElement(requestResponse.data, User.class);
                    if (null != user)
                    {
                        MyApplication.setUser(user);
                        connectHospitalWifi();
                        Toast.makeText(MyApplication.getAppContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        // finish runs before startActivity. CLEAR_TOP closes any activities above
                        // an existing MainDrawerActivity in the task.
                        finish();
                        Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
