/*
 * Shared login handling for subclasses: a login reply is parsed and, on success, its
 * isCheckPatient flag chooses between opening UserVerifyActivity for result with request code 100
 * and fetching the user's profile. fetchUserInfo sends the push client id, stores the returned
 * User in MyApplication, emits a "loginSuccess" event, connects the hospital wifi and shows the
 * caller's toast. Subclasses call handleLoginResult with a raw reply, or onLoginSuccess once login
 * is already settled.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ReactNativeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理登录相关逻辑的共用类
 */
public abstract class UserLoginBaseActivity extends BaseActivity {

	/**
	 * Left empty; subclasses that own views override it.
	 */
	@Override
	protected void initViews() {

	}

	/**
	 * 处理登录的返回的逻辑
	 * 
	 * @param response
	 */
	protected void handleLoginResult(String response) {
		// 登录完成的逻辑处理
		processLoginResponse(response, "登录成功");
	}

	/**
	 * 处理登录的返回的逻辑
	 * 
	 * @param response
	 */
	protected void processLoginResponse(String response, final String toast) {
		// The reply is parsed here and also handed to the base class's handler; only loginRes
		// drives the branching below.
		HttpRequestResponse loginRes = new BaseRequest().parseResponse(response);
		super.onParseHttpResponse(response);
		if (loginRes.result) {
			// Each guard stops silently: a failed result, data that is not a JSON object, a
			// missing isCheckPatient key or a non-primitive value leaves the activity open with no
			// further request.
			if (loginRes.data != null && loginRes.data.isJsonObject()) {
				JsonObject jsonData = loginRes.data.getAsJsonObject();
				if (jsonData != null && jsonData.has("isCheckPatient")) {
					JsonElement checkPatient = jsonData.get("isCheckPatient");
					if (checkPatient.isJsonPrimitive()) {
						// Read as a string, so a JSON boolean or number is turned into text before
						// CommonUtils.isTrueValue judges it.
						if (CommonUtils.isTrueValue(checkPatient.getAsString())) {
							// 需要身份验证嘛
							Intent intent = new Intent(UserLoginBaseActivity.this, UserVerifyActivity.class);
							// Request code 100 is the one UserLogonActivity.onActivityResult
							// checks in order to finish after verification succeeds.
							startActivityForResult(intent, 100);
						} else {
							// The caller's toast text is carried through to be shown once the
							// profile is stored.
							fetchUserInfo(toast);
						}
					}
				}
			}
		}
	}

	protected void onLoginSuccess() {
		fetchUserInfo("登录成功");
	}

	/**
	 * 请求用户的信息
	 */
	protected void fetchUserInfo(final String toast) {
		String url = "/api/user_passport/getUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		// The push client id accompanies the profile request, as it does in each login request of
		// UserLogonActivity.
		params.put("clientId", AppUtils.getPushClientId());

		sendLegacyRequest(url, params, new HttpParseListener() {

			@Override
			public void onParseHttpResponse(String response) {
				UserLoginBaseActivity.this.dismissLoading();
				HttpRequestResponse res = new BaseRequest().parseResponse(response);
				if (res.result) {
					if (res.data != null) {
						User user = (User) new BaseRequest().parseElement(res.data, new TypeToken<User>() {
						}.getType());
						// When the data cannot be parsed into a User, only an error toast is shown
						// and nothing is stored.
						if (user == null) {
							Toast.makeText(MyApplication.getAppContext(), "服务器响应不正确", Toast.LENGTH_SHORT).show();
						} else {
							// 用户信息的保存
							MyApplication.setUser(user);
							// 发送登录成功的通知
							ReactNativeManager.emitEvent("loginSuccess");
							// Runs after the user is stored and the event emitted, so the wifi access
							// sees the new user.
							UserLoginBaseActivity.this.connectHospitalWifi();
							// A null or empty toast argument suppresses the message.
							if (!TextUtils.isEmpty(toast)) {
								Toast.makeText(MyApplication.getAppContext(), toast, Toast.LENGTH_SHORT).show();
							}

						}
						// Runs whenever data was present, whether or not a User was parsed; a
						// failed result or null data leaves the activity open.
						finish();
					}
				}
			}
		});
	}
}
