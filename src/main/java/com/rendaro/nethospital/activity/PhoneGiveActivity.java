/*
 * Sends a coupon to another user by mobile number, with the sender's nickname attached. A submit
 * tap reads the typed number and the stored nickname. Without a number it only warns; without a
 * nickname it asks for one in a dialog, saves it to the server and to preferences, then continues
 * to sendCoupon. sendCoupon posts the mobile, the nickname and the couponCode passed in the
 * intent, and on success returns RESULT_OK and closes. The notice text is loaded separately from
 * the shared help words and does not block submitting.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

//赠送优惠券
public class PhoneGiveActivity extends BaseActivity {

    /**
     * Taken from the "couponCode" extra and sent as is, so it is null when the caller left the
     * extra out.
     */
    private String couponCode;
    private TextView noticeView;
    private EditText mobileEdit;
    private String mobile;
    private String nickname;
    /**
     * Created in initData; promptNickname relies on it being set before any click.
     */
    private DialogHelper nicknameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phonegave);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        setTitleText("通过手机号赠送");
        setBackButtonVisible(true);
        noticeView = (TextView) findViewById(R.id.tv_phonegave_notice);
        mobileEdit = (EditText) findViewById(R.id.et_phonegave_mobile);

        findViewById(R.id.btn_phonegave_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = mobileEdit.getText().toString().trim();
                // Read again on each tap rather than taken from initData, so a nickname saved
                // since the screen opened is used.
                nickname = PreferenceHelper.getPreferences().getString("key_user_nickname", "");
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast("请填写手机号码");
                }
                else if (TextUtils.isEmpty(nickname)) {
                    promptNickname(nickname);
                }
                else {
                    sendCoupon(mobile, nickname);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes any nickname dialog still open so it does not outlive the activity window.
        if (nicknameHelper != null) {
            nicknameHelper.dismissAllDialogs();
        }
    }

    private void promptNickname(String nickname) {
        nicknameHelper.showEditNameDialog(PhoneGiveActivity.this, nickname, new DialogHelper.NameListener() {
            @Override
            public void onNameEntered(String nickname) {
                setNickname(nickname);
            }
        });
    }

    /**
     * Both response callbacks in this file replace the default handler, so they hide the loading
     * dialog themselves. If the server rejects the name, nothing is stored and no coupon is sent;
     * the user has to tap submit again.
     */
    private void setNickname(final String nickname){

        Map<String, Object> param = new HashMap<>();
        param.put("nickname", nickname);
        sendLegacyRequestWithLoadingDialog("/api/user_passport/setNickName", param, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String data) {
                dismissLoading();

                HttpRequestResponse obj=new BaseRequest().parseResponse(data);
                if(obj.result){
                    PreferenceHelper.setString("key_user_nickname", nickname);
                    PhoneGiveActivity.this.nickname = nickname;
                    // Uses the mobile captured at tap time, not the edit box's current text.
                    sendCoupon(PhoneGiveActivity.this.mobile, PhoneGiveActivity.this.nickname);
                }
            }
        });
    }

    //赠送优惠券
    protected void sendCoupon(String mobile, String nickname) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("nickname", nickname);
        params.put("couponCode", couponCode);
        sendLegacyRequestWithLoadingDialog("/api/coupon/sendCoupon",params, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String data) {
                dismissLoading();

                HttpRequestResponse obj=new BaseRequest().parseResponse(data);
                // A success flag without data counts as failure, and then the screen stays open
                // with no message.
                if(obj.result && obj.data != null){
                    ToastUtil.showToast("赠送成功!");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void initData() {
        nicknameHelper = new DialogHelper();

        nickname = PreferenceHelper.getPreferences().getString("key_user_nickname", "");
        couponCode = getIntent().getStringExtra("couponCode");

        loadNotice();
    }

    //获取优惠券赠送说明
    private void loadNotice() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService obj) {
                JsonObject object = obj.getCouponssendnotice();
                // A missing notice block or a missing noticeInfo key leaves the layout's default
                // notice text.
                if (object == null) { return; }
                if (object.has("noticeInfo")) {
                    String notice = (String) new BaseRequest().parseElement(object.get("noticeInfo"),String.class) ;

                    // Empty text is ignored so a blank reply never clears the existing notice.
                    if (!TextUtils.isEmpty(notice)) {
                        noticeView.setText(notice);
                    }
                }
            }
        });
    }

}
