/*
 * Login screen offering phone-plus-SMS-code login and third-party login through ShareSDK
 * platforms. The phone path requests a code for the chosen calling code, runs a 60-second
 * countdown, then submits mobile and code and hands the reply to the inherited handleLoginResult.
 * For third-party login a Platform is authorized; its callbacks pack the outcome into Messages
 * tagged by arg1 for n.a, and handleMessage branches on the same tags, reporting errors or posting
 * the account data to channelLogin. The country picker and verification screen report back through
 * onActivityResult, and every finish sends a login broadcast.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.SelectCountryActivity;
import com.rendaro.nethospital.activity.thirdlogin.UniteLoginActivity;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.ThirdLogin;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.receiver.LoginReceiver;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;
import com.mob.a_2;
import com.mob.tools.c.n;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserLogonActivity extends UserLoginBaseActivity implements Handler.Callback, View.OnClickListener,
		PlatformActionListener, HttpParseListener {
	private static final String TAG = UserLogonActivity.class.getName();
	private EditText mobileInput;

	private EditText passwordInput;
	private Button submitButton;
	private TextView countryText;
	private Button sendSmsButton;
	private ImageView qqLoginIcon;
	private ImageView weiboLoginIcon;
	private ImageView weixinLoginIcon;
	/**
	 * Account details copied from the platform in loginWithPlatform; kept as fields so the binding
	 * screen receives the same values sent to channelLogin.
	 */
	private String channelUserName;
	/**
	 * Starts as empty rather than null; for a Wechat login without a unionid it keeps whatever
	 * value it held before.
	 */
	private String channelUserId = "";
	private String channelName;
	private String channelUserIcon;

	/**
	 * Sent as interPhoneCode with both the code request and the login; starts as 86 next to the
	 * default country label set in initViews and is replaced when a country is picked.
	 */
	private String countryCode = "86";

	/**
	 * Filled from the "unionid" entry of a completed authorization and used only for Wechat
	 * logins.
	 */
	private String unionId = "";

	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_user_logon);
		super.onCreate(bundle);
		a_2.a(this);
	}

	@Override
	protected void initViews() {
		weiboLoginIcon = (ImageView) findViewById(R.id.img_login_weibo);
		weixinLoginIcon = (ImageView) findViewById(R.id.img_login_weixin);
		qqLoginIcon = (ImageView) findViewById(R.id.img_login_qq);

		qqLoginIcon.setOnClickListener(this);
		weixinLoginIcon.setOnClickListener(this);
		weiboLoginIcon.setOnClickListener(this);

		((TextView) findViewById(R.id.tv_title_bar_title)).setText("麦苗");
		// The title-bar back button goes through the overridden finish, so it also sends the login
		// broadcast.
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		countryText = (TextView) findViewById(R.id.tv_user_country);
		countryText.setText("中国");
		findViewById(R.id.ll_user_country).setOnClickListener(this);
		mobileInput = (EditText) findViewById(R.id.et_user_logon_mobile);
		passwordInput = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
		sendSmsButton = (Button) findViewById(R.id.tv_login_send_message);
		sendSmsButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.btn_user_logon_submit);
		submitButton.setOnClickListener(this);
		mobileInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is usable exactly when the mobile field has text, with red text
				// when enabled and grey otherwise.
				if (!TextUtils.isEmpty(s)) {
					sendSmsButton.setEnabled(true);
					sendSmsButton.setTextColor(getResources().getColor(R.color.global_text_red));
				} else {
					sendSmsButton.setEnabled(false);
					sendSmsButton.setTextColor(getResources().getColor(R.color.color_999));
				}
			}
		});
	}

	/**
	 * 60秒倒计时
	 */
	private void startCountdown() {
		// 第一步：禁用发送按钮和手机号输入
		sendSmsButton.setEnabled(false);
		// Disabling the mobile field also stops the text watcher from re-enabling the send button
		// before the countdown ends.
		mobileInput.setEnabled(false);
		// 第二步：设置等待输入密码
		passwordInput.requestFocus();
		// Focus moves to the code field so the user can type the code as soon as it arrives.
		AppUtils.showKeyboardDelayed(this, passwordInput);
		// 第三步：60秒倒计时
		final String originalText = sendSmsButton.getText().toString();
		new Thread() {

			@Override
			public void run() {
				// Sleeping before each update shows "60″后重新发出" after one second down to "1″…"
				// after sixty, then the button and field are restored.
				for (int i = 60; i > 0; i--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}

					final int k = i;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							sendSmsButton.setText(k + "″后重新发出");
							sendSmsButton.setTextColor(getResources().getColor(R.color.color_999));
						}
					});
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sendSmsButton.setEnabled(true);
						mobileInput.setEnabled(true);
						sendSmsButton.setText(originalText);
						sendSmsButton.setTextColor(getResources().getColor(R.color.global_text_red));
					}
				});
			}

		}.start();
	}

	/**
	 * 请求服务器发验证码
	 */
	private void requestSmsCode() {
		String mobile = mobileInput.getEditableText().toString();
		// If AppUtils.isNotEmpty rejects the text, only a toast is shown and no request is sent.
		if (!AppUtils.isNotEmpty(mobile))
			ToastUtil.showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
		else {
			String url = "/api/passport/getVerifyCode";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("interPhoneCode", countryCode);
			params.put("mobile", mobile);
			// Disabled and unfocusable while the request is pending, blocking repeated sends.
			sendSmsButton.setEnabled(false);
			sendSmsButton.setFocusable(false);
			this.sendLegacyRequestWithLoadingDialog(url, params, new HttpParseListener() {

				@Override
				public void onParseHttpResponse(String response) {
					// Re-enabled on every reply, including failures; on success startCountdown
					// disables it again at once.
					sendSmsButton.setEnabled(true);
					sendSmsButton.setFocusable(true);
					dismissLoading();
					HttpRequestResponse res = new BaseRequest().parseResponse(response);
					// Only a true result starts the countdown; otherwise the mobile field stays
					// editable.
					if (res.result) {
						startCountdown();
						Toast.makeText(MyApplication.getAppContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user_country:
			Intent intent = new Intent(this, SelectCountryActivity.class);
			startActivityForResult(intent, 151);
			break;
		case R.id.btn_inclue_layout_inputpwd_showpwd:
			AppUtils.togglePasswordVisibility(passwordInput);
			break;
		case R.id.tv_login_send_message:
			requestSmsCode();
			break;
		case R.id.btn_user_logon_submit:
			submitLogon();
			break;
		// 其它登录 -- 微信，qq ，微博
		case R.id.img_login_weixin:
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			authorizePlatform(weixin);
			break;
		case R.id.img_login_qq:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorizePlatform(qq);
			break;
		case R.id.img_login_weibo:
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorizePlatform(weibo);
			break;
		}
	}

	/**
	 * 提交登录
	 */
	private void submitLogon() {
		// The field named for a password holds the SMS code: its trimmed text is sent as the
		// "code" parameter below.
		final String mobile = mobileInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();

		if (AppUtils.isNotEmpty(mobile) == false) {
			Toast.makeText(MyApplication.getAppContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		if (AppUtils.isNotBlank(password) == false) {
			Toast.makeText(MyApplication.getAppContext(), "验证码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}

		final String url = "/api/passport/verifyCodeLogin";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("interPhoneCode", countryCode);
		params.put("mobile", mobile);
		params.put("code", password);
		params.put("clientId", AppUtils.getPushClientId());
		sendLegacyRequestWithLoadingDialog(url, params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				UserLogonActivity.this.dismissLoading();
				// The shared base-class logic decides between verification and fetching the
				// profile.
				handleLoginResult(response);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen whenever it resumes while MyApplication.checkLogin(false) is true,
		// such as after a login completed on another screen.
		if (MyApplication.checkLogin(false)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择国家
		if (requestCode == 151) {
			// 成功选择了国家
			if (resultCode == Activity.RESULT_OK) {
				Serializable countryObj = data.getSerializableExtra("country");
				// Only a Country object updates countryCode and the label; anything else under the
				// "country" extra is ignored.
				if (countryObj != null && countryObj instanceof Country) {
					Country country = (Country) countryObj;
					countryCode = country.getCountryCallingCode();
					countryText.setText(country.getCountryName());
				}
			}
		}
		// 身份验证--需要验证处理
		else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	private void authorizePlatform(Platform platform) {
		if (platform != null) {
			// Any account the platform already holds is removed before authorizing, so each click
			// starts a new authorization.
			platform.removeAccount(true);
			platform.setPlatformActionListener(this);
			platform.SSOSetting(false);
			// The outcome arrives in onComplete, onError or onCancel through the listener set
			// above.
			platform.showUser(null);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		// arg1 1 marks success; obj carries the platform so handleMessage case 1 can log in with
		// it.
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		if (arg2 != null && !arg2.isEmpty()) {
			// Without a "unionid" entry, unionId becomes null, which loginWithPlatform treats like
			// empty.
			unionId = (String) arg2.get("unionid");
		}
		n.a(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		arg2.printStackTrace();
		// The failed account is removed; arg1 2 with the Throwable as obj lets handleMessage
		// inspect the exception's class name.
		arg0.removeAccount(true);
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = arg1;
		msg.obj = arg2;
		n.a(msg, this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 3;
		msg.arg2 = arg1;
		msg.obj = arg0;
		n.a(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Branches on the arg1 tag set by onComplete (1), onError (2) and onCancel (3).
		switch (msg.arg1) {
		case 1:
			loginWithPlatform((Platform) msg.obj);
			break;
		case 2:
			// Matched by simple class name, so only these three exception types produce the
			// install-client toast; other errors pass silently.
			String name = msg.obj.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(name) || "WechatTimelineNotSupportedException".equals(name)
					|| "WechatFavoriteNotSupportedException".equals(name)) {
				Toast.makeText(UserLogonActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			Toast.makeText(this, "取消", Toast.LENGTH_SHORT).show();
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	private void loginWithPlatform(Platform platform) {
		// Wechat logins use the unionid captured in onComplete as the uid; other platforms use the
		// user id from the platform's db.
		if ("Wechat".equals(platform.getName())) {
			if (!TextUtils.isEmpty(unionId))
				channelUserId = unionId;
		} else
			channelUserId = platform.getDb().getUserId();

		channelName = platform.getName();
		channelUserName = platform.getDb().getUserName();
		channelUserIcon = platform.getDb().getUserIcon();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("channelName", channelName);
		params.put("channelUid", channelUserId);
		params.put("channelUserName", channelUserName);
		params.put("channelUserIcon", channelUserIcon);
		params.put("clientId", AppUtils.getPushClientId());
		String url = "/api/passport/channelLogin";
		sendLegacyRequestWithLoadingDialog(url, params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				dismissLoading();
				HttpRequestResponse loginRes = new BaseRequest().parseResponse(response);
				if (loginRes.result) {
					ThirdLogin third = (ThirdLogin) new BaseRequest().parseElement(loginRes.data, ThirdLogin.class);
					if (third != null) {
						// When isNeedbind passes isBooleanValue, the same isCheckPatient rule as
						// in the base class picks verification or onLoginSuccess; otherwise the
						// binding screen opens with the platform's nickname, icon, channel and
						// uid.
						if (CommonUtils.isBooleanValue(third.getIsNeedbind())) {
							if (CommonUtils.isTrueValue(third.getIsCheckPatient())) {
								// 需要身份验证嘛
								Intent intent = new Intent(UserLogonActivity.this, UserVerifyActivity.class);
								startActivityForResult(intent, 100);
							} else {

								onLoginSuccess();
							}
						}
						// 跳转到绑定页面
						else {
							Intent intent = new Intent(UserLogonActivity.this, UniteLoginActivity.class);
							intent.putExtra("nickName", channelUserName);
							intent.putExtra("userIcon", channelUserIcon);
							intent.putExtra("channelName", channelName);
							intent.putExtra("userId", channelUserId);
							// Started without a result, so this screen stays underneath and closes
							// in onResume if a login is in place on return.
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		// Every exit, including the back key, title-bar back, a completed login and the check in
		// onResume, sends the login broadcast before closing.
		LoginReceiver.sendLoginBroadcast();

		super.finish();
	}
}
