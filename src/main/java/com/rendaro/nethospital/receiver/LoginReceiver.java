/*
 * Listens through LocalBroadcastManager for the in-process login action and reports the login
 * state to a LoginCallback2. A receiver registered with autoUnregister removes itself after the
 * first broadcast. Otherwise the caller keeps the returned instance and must pass it to
 * unregisterReceiver2.
 */
package com.rendaro.nethospital.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.callback.LoginCallback2;

/**
 * 登录广播接收器
 */
public class LoginReceiver extends BroadcastReceiver {

	private boolean autoUnregister = true; //是否在监听到广播后自动反注册
	private LoginCallback2 callback;

	private LoginReceiver(boolean autoUnregister, LoginCallback2 callback) {
		this.autoUnregister = autoUnregister;
		this.callback = callback;
	}

	/**
	 * 监听用户登录，只监听一次，监听到广播后就主动反注册
	 */
	public static void registerOnce(LoginCallback2 callback) {
		// The returned receiver is dropped, so only the auto-unregister step can remove it.
		registerReceiver2(true, callback);
	}

	/**
	 * 注册登录广播监听，使用完后需要进行反注册
	 */
	public static LoginReceiver registerReceiver2(boolean autoUnregister, LoginCallback2 callback) {
		LoginReceiver loginReceiver = new LoginReceiver(autoUnregister, callback);
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(loginReceiver,
				new IntentFilter("action_login"));
		return loginReceiver;
	}

	public static void unregisterReceiver2(LoginReceiver loginReceiver) {
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(loginReceiver);
	}

	public static void sendLoginBroadcast() {
		LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(new Intent("action_login"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && "action_login".equals(intent.getAction())) {
			// Unregistering happens before the callback runs, so the receiver lets go of its
			// callback even if the callback throws.
			if (autoUnregister) {                        //反注册，主动释放监听器对于callback的引用
				unregisterReceiver2(this);
			}

			if (callback != null) {                      //回调登录状态
				// Passes the login state read at delivery time, not a value carried in the
				// broadcast.
				callback.whenLoginBack(MyApplication.checkLogin(false));
			}
		}
	}
}
