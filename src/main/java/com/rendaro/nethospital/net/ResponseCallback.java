package com.rendaro.nethospital.net;

import android.support.annotation.NonNull;

import com.rendaro.nethospital.data.HttpRequestResponse;

/**
 * 网络请求回调
 */
public interface ResponseCallback {
	/**
	 * 网络请求返回
	 * @param response 响应包装的对象
	 */
	void onResponse2(@NonNull HttpRequestResponse response);
}
