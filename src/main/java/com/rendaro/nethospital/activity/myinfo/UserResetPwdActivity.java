/*
 * First page of password recovery: the user picks a calling code and enters the mobile and the
 * name, or ticks a box that clears and disables the name field. The user then requests an SMS code
 * and submits code, calling code, mobile and name to checkVerifyInfo. A successful check opens
 * ModifyPasswordActivity with from=2002 and the 找回密码 title, then closes this page. The get-code
 * button stays disabled while its request is in flight and during a sixty-second background
 * countdown. The countingDown flag is shared between the countdown's UI posts and the mobile text
 * watcher. The mobile can arrive prefilled through the intent.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.SelectCountryActivity;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面1
 */
@Deprecated
public class UserResetPwdActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Its label is replaced by the remaining seconds during the countdown and restored afterwards.
     */
    private Button getSmsCodeButton;

    private TextView countryText;

    private String mobile;

    /**
     * When ticked, it empties and disables nameEdit, so submitVerifyInfo then sends the empty
     * field's text as the name.
     */
    private CheckBox nameCheckBox;

    private EditText nameEdit;

    private ImageView nameImage;

    /**
     * Tracks the checkbox only through the ll_user_resetpwd1_name row. The row decides the next
     * state from this flag, not from the checkbox itself.
     */
    private boolean nameChecked;

    private EditText mobileEdit;

    /**
     * Calling code for both requests. 86 pairs with the default 中国 label and is replaced by
     * onActivityResult.
     */
    private String interPhoneCode = "86";

    /**
     * True while the sixty-second countdown is running; set and cleared on the UI thread.
     */
    private boolean countingDown;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_user_resetpwd);
        super.onCreate(savedInstanceState);
        // mobileEdit is assigned only in initViews, so initViews must have run by this line. The
        // prefill fires the text watcher, which enables the get-code button for a non-empty
        // number.
        mobile = AppUtils.nullToEmpty(getIntent().getStringExtra("mobile"));
        mobileEdit.setText(mobile);
    }

    @Override
    protected void initViews()
    {
        setBackButtonVisible(true);
        setTitleText("找回密码");

        mobileEdit = (EditText) findViewById(R.id.et_user_resetpwd1_mobile);
        nameEdit = (EditText) findViewById(R.id.et_user_resetpwd1_name);
        nameImage = (ImageView) findViewById(R.id.et_user_resetpwd1_img);
        nameCheckBox = (CheckBox) findViewById(R.id.chk_user_resetpwd1_name);
        nameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The name field is disabled while the box is ticked. Unticking re-enables it but
                // does not bring back text that was cleared.
                nameEdit.setEnabled(!isChecked);

                if (isChecked)
                {
                    // Clearing on tick keeps an earlier name from being sent while the box is
                    // ticked.
                    nameEdit.setText("");
                    nameEdit.setHintTextColor(getResources().getColor(R.color.color_ddd));
                    nameImage.setImageResource(R.drawable.ico_jiuzhenren_hui);
                }
                else
                {
                    nameImage.setImageResource(R.drawable.ico_jiuzhenren_hei);
                    nameEdit.setHintTextColor(getResources().getColor(R.color.drug));
                }
            }
        });
        getSmsCodeButton = (Button) findViewById(R.id.btn_user_resetpwd1_get_sms_code);
        getSmsCodeButton.setOnClickListener(this);
        countryText = (TextView) findViewById(R.id.tv_user_country);
        countryText.setText("中国");
        findViewById(R.id.ll_user_country).setOnClickListener(this);
        findViewById(R.id.ll_user_resetpwd1_name).setOnClickListener(this);
        findViewById(R.id.btn_user_resetpwd1_submit).setOnClickListener(this);

        mobileEdit.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s)
            {
                // The get-code button is usable only while the mobile field holds text and no
                // countdown is running.
                if (!TextUtils.isEmpty(s))
                {
                    getSmsCodeButton.setEnabled(!countingDown);
                    getSmsCodeButton.setBackgroundDrawable(getResources().getDrawable(R.color.btn_green_selector));
                }
                else
                {
                    getSmsCodeButton.setEnabled(false);
                    getSmsCodeButton.setBackgroundDrawable(getResources().getDrawable(R.color.light_gray));
                }
            }
        });
    }

    @Override
    public void onParseHttpResponse(String responseString)
    {
        super.onParseHttpResponse(responseString);
        if (requestSucceeded)
        {
            // 跳转到修改密码页
            Intent intent = new Intent(MyApplication.getAppContext(), ModifyPasswordActivity.class);
            intent.putExtra("from", 2002);
            intent.putExtra("title", "找回密码");
            startActivity(intent);
            finish();
        }
    }

    /**
     * 找回密码页面1 输入的用户姓名 手机号 验证码提交到服务器 服务器验证是否是正确信息
     */
    private void submitVerifyInfo()
    {
        // The code is read as typed, without trimming. A code failing isNotBlank shows a toast and
        // sends nothing.
        final String smsCode = ((EditText) findViewById(R.id.et_user_resetpwd1_sms_code)).getText().toString();
        if (!AppUtils.isNotBlank(smsCode))
        {
            Toast.makeText(MyApplication.getAppContext(), "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            // Mobile and name are read as typed at submit time, so edits made after requesting the
            // code are what get checked.
            mobile = mobileEdit.getEditableText().toString();
            map.put("code", smsCode);
            map.put("interPhoneCode", interPhoneCode);
            map.put("mobile", mobile);
            map.put("name", nameEdit.getEditableText().toString());
            // 服务器验证成功后 转到修改密码页面
            sendLegacyRequestWithLoadingDialog("/api/user_forgetpass/checkVerifyInfo", map, this);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown()
    {
        // The button is disabled and the flag raised before the thread starts, so the watcher sees
        // the countdown at once.
        getSmsCodeButton.setEnabled(false);
        countingDown = true;
        final String buttonSave = getSmsCodeButton.getText().toString();
        new Thread()
        {
            @Override
            public void run()
            {
                // Each pass sleeps about a second, then posts its label. 60秒 appears after the
                // first second and 1秒 after the sixtieth, and the final runnable restores the
                // label right after.
                int time = 60;
                // 60s倒计时
                while (time > 0)
                {
                    // An interrupt is swallowed; that pass simply continues without the rest of
                    // its pause.
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException E)
                    {
                    }

                    // Final copy so the posted runnable shows this pass's value; time drops only
                    // after posting.
                    final int seconds = time;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getSmsCodeButton.setText(seconds + "秒");
                        }
                    });
                    time--;
                }

                // Clearing the flag on the UI thread keeps it on the same thread that the text
                // watcher reads it from.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        countingDown = false;
                        getSmsCodeButton.setEnabled(true);
                        getSmsCodeButton.setText(buttonSave);
                    }
                });

            }
        }.start();
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode()
    {
        // Read without trimming. A value failing isNotEmpty shows a toast through ToastUtil and
        // returns before any request.
        mobile = mobileEdit.getEditableText().toString();
        if (!AppUtils.isNotEmpty(mobile))
        {
            ToastUtil.showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("interPhoneCode", interPhoneCode);
        map.put("mobile", mobile);

        // Blocks repeat taps while the request is out.
        getSmsCodeButton.setEnabled(false);

        // 请求服务器发送验证码
        sendLegacyRequestWithLoadingDialog("/api/user_forgetpass/getVerifyCode", map, new HttpParseListener()
        {
            @Override
            public void onParseHttpResponse(String responseString)
            {
                // Re-enabled on every reply, success or not. On success startCountdown disables it
                // again at once.
                getSmsCodeButton.setEnabled(true);
                dismissLoading();
                // 服务器是否验证成功
                HttpRequestResponse requestResponse = new BaseRequest().parseResponse(responseString);
                if (requestResponse.result)
                {
                    // 成功后 开始60秒倒计时
                    startCountdown();
                    Toast.makeText(MyApplication.getAppContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_user_country:
                // Request code 151 is the one matched in onActivityResult.
                startActivityForResult(new Intent(this, SelectCountryActivity.class), 151
                );
                break;
            case R.id.btn_user_resetpwd1_get_sms_code:
                requestVerifyCode();
                break;

            case R.id.ll_user_resetpwd1_name:
                // Flips based on nameChecked; the checkbox listener then clears or re-enables the
                // name field.
                if (nameChecked)
                {
                    nameCheckBox.setChecked(false);
                    nameChecked = false;
                }
                else
                {
                    nameCheckBox.setChecked(true);
                    nameChecked = true;
                }
                break;
            case R.id.btn_user_resetpwd1_submit:
                submitVerifyInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // Only a Country extra from request 151 with RESULT_OK changes the calling code and
            // label; anything else keeps the current choice.
            if (requestCode == 151)
            {
                Serializable serializableExtra = data.getSerializableExtra("country");
                if (serializableExtra != null && serializableExtra instanceof Country)
                {
                    Country country = (Country) serializableExtra;
                    interPhoneCode = country.getCountryCallingCode();
                    countryText.setText(country.getCountryName());
                }
            }
        }
    }
}
