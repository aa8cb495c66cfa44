/*
 * First step of phone registration: the user picks a country calling code, types a mobile number,
 * asks the server for an SMS code, accepts the service agreement and submits number plus code. The
 * agreement URL comes from HelpWordsLoader and is shown in the embedded web view. A load error
 * opens a retry dialog: its cancel button disables the agreement checkbox, and its confirm button
 * reloads the page and re-enables the box. The checkbox switches the submit button on and off. A
 * sixty-second background countdown keeps the get-code button disabled through the shared
 * countingDown flag. When the server accepts saveMobile, the calling code and mobile are handed to
 * UserRegisterPwdActivity.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.SelectCountryActivity;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册-输入手机号页面
 */
@Deprecated
public class UserRegisterMobileActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds the get-SMS-code button. During the countdown its label is overwritten with the
     * remaining seconds, and the saved label is restored when the count ends.
     */
    private Button agreementText;

    private TextView countryText;

    private EditText mobileEdit;

    /**
     * Calling code sent with both server requests. It defaults to 86 to match the 中国 label set in
     * initViews, and it is replaced by the country picked in SelectCountryActivity.
     */
    private String interPhoneCode = "86";

    private EditText smsCodeEdit;

    private CheckBox agreementCheckBox;

    private TextView agreementLabel;

    /**
     * Mirrors the checkbox only when it is toggled through the ll_agree row; direct taps on the
     * checkbox do not update it.
     */
    private boolean agreeChecked;

    /**
     * Trimmed number last read by requestVerifyCode or submitMobile. onParseHttpResponse forwards
     * this value, so after a submit it is the number that was sent with saveMobile.
     */
    private String mobile;

    private HJWebView webView;

    /**
     * Set when HelpWordsLoader answers; the error dialog's confirm button reloads this same URL.
     */
    private String serviceAgreementUrl;

    /**
     * Built lazily on the first load error and reused afterwards, so repeated errors show the same
     * dialog instance.
     */
    private Dialog errorDialog;

    /**
     * True from startCountdown until the countdown's final UI runnable. The mobile text watcher
     * reads it, so typing during the countdown cannot re-enable the button.
     */
    private boolean countingDown;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so any findViewById lookups made from that
        // point find the views.
        setContentView(R.layout.activity_user_register1);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews()
    {
        setBackButtonVisible(true);
        setTitleText("用户注册");
        webView = (HJWebView) findViewById(R.id.wv_webview);
        // 绑定下一步按钮
        findViewById(R.id.btn_user_register1_submit).setOnClickListener(this);

        agreementCheckBox = (CheckBox) findViewById(R.id.chk_user_register1_agreement);
        countryText = (TextView) findViewById(R.id.tv_user_country);
        countryText.setText("中国");
        findViewById(R.id.ll_user_country).setOnClickListener(this);
        agreementText = (Button) findViewById(R.id.btn_user_register1_get_sms_code);
        agreementText.setOnClickListener(this);

        findViewById(R.id.ll_agree).setOnClickListener(this);
        mobileEdit = ((EditText) findViewById(R.id.et_user_register1_mobile));
        smsCodeEdit = (EditText) findViewById(R.id.et_user_register1_smscode);

        mobileEdit.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // The get-code button is enabled only for a non-empty number while no countdown runs;
            // an empty field disables it and greys it out. During a countdown the background still
            // turns green, but the button stays disabled.
            public void afterTextChanged(Editable s)
            {
                if (!TextUtils.isEmpty(s))
                {
                    agreementText.setEnabled(!countingDown);
                    agreementText.setBackgroundDrawable(getResources().getDrawable(R.color.btn_green_selector));
                }
                else
                {
                    agreementText.setEnabled(false);
                    agreementText.setBackgroundDrawable(getResources().getDrawable(R.color.light_gray));
                }
            }
        });

        // Same view as agreementCheckBox. Checking it enables the submit button and unchecking
        // disables it.
        CheckBox chk = ((CheckBox) findViewById(R.id.chk_user_register1_agreement));
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
            {
                findViewById(R.id.btn_user_register1_submit).setEnabled(isChecked);
            }
        });

        agreementLabel = (TextView) findViewById(R.id.tv_user_register1_agreement);
        // setFlags replaces the paint's whole flag set with the underline flag.
        agreementLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Fetches the agreement URL asynchronously. The error-reporting client is installed before
        // loadUrl, so a failure in this first load already reaches showErrorDialog.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback()
        {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService result)
            {
                serviceAgreementUrl = result.getServiceAgreementPatUrl();
                setupWebView(webView);
                webView.loadUrl(serviceAgreementUrl);
            }
        });
    }

    /**
     * The client overrides only the error callback, so all other page events keep WebViewClient's
     * default behaviour.
     */
    private void setupWebView(HJWebView webView)
    {
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                showErrorDialog();
            }
        });
    }


    /**
     * 网络错误提示
     */
    private void showErrorDialog()
    {
        if (errorDialog == null)
        {
            errorDialog = new AlertDialog.Builder(this)
                    .setMessage("请检查您的网络，重新加载试试")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Cancel also disables the agreement checkbox, so neither a tap nor
                            // the ll_agree row can check it until a reload is confirmed. A box
                            // that is already checked can still be unchecked through the row.
                            errorDialog.dismiss();
                            ((CheckBox) findViewById(R.id.chk_user_register1_agreement)).setEnabled(false);
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            ((CheckBox) findViewById(R.id.chk_user_register1_agreement)).setEnabled(true);
                            // The checkbox is re-enabled before the reload result is known; a new
                            // failure reopens this same dialog.
                            webView.loadUrl(serviceAgreementUrl);
                        }
                    }).create();
        }
        errorDialog.show();
    }

    @Override
    public void onParseHttpResponse(String responseString)
    {
        // Handles the saveMobile reply, because submitMobile passes this activity as its listener.
        // super runs first, and the inherited requestSucceeded flag is read afterwards.
        super.onParseHttpResponse(responseString);
        if (requestSucceeded)
        {
            // 跳转到第二页
            Intent intent = new Intent(MyApplication.getAppContext(), UserRegisterPwdActivity.class);
            // These extra keys match the ones UserRegisterPwdActivity reads in its onCreate.
            intent.putExtra("interPhoneCode", interPhoneCode);
            intent.putExtra("mobile", mobile);
            startActivity(intent);
        }
    }

    /**
     * 提交手机号及验证码 等待服务端验证验证码，验证成功，跳转至第二页。
     */
    private void submitMobile()
    {
        // The mobile is stored in the field so that onParseHttpResponse forwards exactly what was
        // submitted. A mobile failing isNotEmpty or a code failing isNotBlank shows a toast and
        // sends nothing.
        mobile = mobileEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();
        if (!AppUtils.isNotEmpty(mobile))
        {
            Toast.makeText(MyApplication.getAppContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        }
        else if (!AppUtils.isNotBlank(smsCode))
        {
            Toast.makeText(MyApplication.getAppContext(), "验证码错误，请重新输入。", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("interPhoneCode", interPhoneCode);
            map.put("mobile", mobile);
            map.put("code", smsCode);
            sendLegacyRequestWithLoadingDialog("/api/user_register/saveMobile", map, this);
        }
    }

    /**
     * 60秒倒计时开始
     */
    private void startCountdown()
    {
        // The button is disabled and the flag raised before the thread starts, so the text watcher
        // sees the countdown at once.
        agreementText.setEnabled(false);
        countingDown = true;
        // Saved so the final runnable can put the original label back.
        final String buttonSave = agreementText.getText().toString();
        new Thread()
        {
            @Override
            public void run()
            {
                // Each pass sleeps about a second before posting its label. The button shows 60秒
                // after the first second and 1秒 after the sixtieth, then the label is restored
                // right after the loop.
                int time = 60;
                // 60s倒计时
                while (time > 0)
                {
                    // An interrupt is swallowed; that pass just goes on without the rest of its
                    // pause.
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException E)
                    {
                    }

                    // Copied into a final local so the posted runnable shows this pass's value;
                    // time is decremented only after posting.
                    final int seconds = time;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            agreementText.setText(seconds + "秒");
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
                        agreementText.setEnabled(true);
                        agreementText.setText(buttonSave);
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
        // Stores the trimmed number in the field. A value failing isNotEmpty only shows a toast.
        mobile = mobileEdit.getText().toString().trim();

        if (!AppUtils.isNotEmpty(mobile))
        {
            Toast.makeText(MyApplication.getAppContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("interPhoneCode", interPhoneCode);
            map.put("mobile", mobile);
            // Disabled while the request is in flight, to block repeat taps.
            agreementText.setEnabled(false);
            // 请求服务器发送验证码
            sendLegacyRequestWithLoadingDialog("/api/user_register/getVerifyCode", map, new HttpParseListener()
            {
                @Override
                public void onParseHttpResponse(String responseString)
                {
                    // Re-enabled on any reply. On success startCountdown disables it again at
                    // once, so only a failed request leaves it usable for a retry.
                    agreementText.setEnabled(true);
                    dismissLoading();
                    HttpRequestResponse requestResponse = new BaseRequest().parseResponse(responseString);
                    if (requestResponse.result)
                    {
                        // 60s倒计时
                        startCountdown();
                        Toast.makeText(MyApplication.getAppContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_user_country:
                // 151 is the request code that onActivityResult checks for the country result.
                startActivityForResult(new Intent(this, SelectCountryActivity.class), 151
                );
                break;
            // 获取验证码
            case R.id.btn_user_register1_get_sms_code:
                requestVerifyCode();
                break;
            // 下一步
            case R.id.btn_user_register1_submit:
                submitMobile();
                break;
            case R.id.ll_agree:
                // Unchecking always works from the row. Checking works only while the checkbox is
                // enabled, and the error dialog's cancel button turns that off.
                if (agreementCheckBox.isChecked())
                {
                    agreementCheckBox.setChecked(false);
                    agreeChecked = false;
                }
                else if (agreementCheckBox.isEnabled())
                {
                    agreementCheckBox.setChecked(true);
                    agreeChecked = true;
                }
                break;
            case R.id.tv_user_register1_agreement:
                // Fetches the agreement URL again on each click and opens it in
                // CommonWebviewActivity; an empty URL opens nothing.
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback()
                {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService result)
                    {
                        String url = result.getServiceAgreementPatUrl();
                        if (!TextUtils.isEmpty(url))
                        {
                            CommonWebviewActivity.start(UserRegisterMobileActivity.this, url,false);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 151 that carries a Country changes the calling code and
        // label. Anything else keeps the previous choice, which is 86 and 中国 by default.
        if (resultCode == Activity.RESULT_OK)
        {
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
