/*
 * Base fragment that splits onResume into a first resume and later resumes, shows a shared
 * progress dialog while requests run, and guards activity launches against a detached fragment.
 * Requests sent with this fragment as the listener report back through onParseHttpResponse. That
 * method dismisses the dialog and stores the parsed result flag and data in the deprecated
 * responseResult and responseData fields, where subclasses read them. The dialog is created
 * lazily, reused while it is showing, and dismissed on pause. A plain title string is also kept
 * for subclasses to display.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonElement;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment implements HttpParseListener {
	private static final String TAG = BaseFragment.class.getName();
	protected Dialog progressDialog;
	@Deprecated
	protected JsonElement responseData = null;
	@Deprecated
	protected boolean responseResult = false;
	/**
	 * Set in onCreate before super, so each new instance, including one rebuilt from saved state,
	 * routes its first onResume to onFirstResume and every later one to onReResume.
	 */
	private boolean pendingFirstResume;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pendingFirstResume = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingFirstResume) {
			pendingFirstResume = false;
			onFirstResume();
		} else {
			onReResume();
		}
	}

	@CallSuper
	protected void onFirstResume() {
		// empty 
	}

	@CallSuper
	protected void onReResume() {
		// empty 
	}

	/**
	 * Only shows the dialog and never dismisses it. dismissProgressDialog or onPause closes it.
	 */
	protected void sendStringRequest(String url, Map<String, String> params, ResponseCallback callback, boolean showDialog) {
		if (showDialog) {
			showProgressDialog();
		}
		new BaseRequest().post(url, params, callback);
	}

	@Deprecated
	protected void sendRequest(String url, Map<String, Object> params, HttpParseListener listener) {
		sendRequest(url, params, listener, true);
	}

	@Deprecated
	protected void sendRequest(String url, Map<String, Object> params, HttpParseListener listener, boolean showDialog) {
		if (showDialog) {
			showProgressDialog();
		}
		// A null listener leaves the list empty.
		List<HttpParseListener> listeners = new ArrayList<>();
		if (listener != null) {
			listeners.add(listener);
		}
		new BaseRequest().requestForm(url, params, listeners);
	}

	/**
	 * Nothing is shown without a live activity. A dialog that is already showing is reused, so the
	 * field always refers to the visible one.
	 */
	private void showProgressDialog(){
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		progressDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme).create();
		progressDialog.show();
		progressDialog.setContentView(R.layout.dialog);
	}

	@Deprecated
	protected void sendRequestWithoutDialog(String url, Map<String, Object> params, HttpParseListener listener) {
		sendRequest(url, params, listener, false);
	}

	/**
	 * Dismisses the dialog but keeps the reference. The next showProgressDialog sees that it is
	 * not showing and builds a new dialog.
	 */
	protected void dismissProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		// Dismissed before super.onPause, so a request still in flight leaves no dialog behind
		// once the fragment is paused.
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	public void onParseHttpResponse(String result) {
		// Returns before touching the dialog or the fields once the fragment is detached.
		if (isNotAdded()) {
			return;
		}
		dismissProgressDialog();

		HttpRequestResponse httpResponse = new BaseRequest().parseHttpResponse(result);
		responseResult = httpResponse.result;
		LogUtil.logInfoWithTag(TAG, "httpResponseResult: " + responseResult);
		if (responseResult) {
			responseData = httpResponse.data;
			LogUtil.logInfoWithTag(TAG, "httpResponseData: " + responseData);
			// A JSON null payload is turned into Java null, so subclasses test responseData
			// against null only.
			if (responseData.isJsonNull()) {
				responseData = null;
			}
		}
	}

	protected boolean isNotAdded() {
		return !isAdded();
	}

	@Override
	public void startActivity(Intent intent) {
		// A launch from a detached fragment is dropped silently, and an IllegalStateException from
		// the framework is logged instead of thrown. startActivityForResult below follows the same
		// rule.
		if (isNotAdded()) {
			return;
		}
		try {
			super.startActivity(intent);
		} catch (IllegalStateException e) {
			LogUtil.logException(TAG, e);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (isNotAdded()) {
			return;
		}
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (IllegalStateException e) {
			LogUtil.logException(TAG, e);
		}
	}

	protected void finishActivity() {
		if (isNotAdded()) {
			return;
		}
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	protected final void setTitleBarListener(View.OnClickListener listener) {
		FragmentActivity activity = getActivity();
		// Only a BaseActivity host receives the listener, through showReloadPage; any other host
		// ignores the call.
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showReloadPage(listener);
		}
	}

	/**
	 * Stores the title only. Subclasses such as ArticleFragment read it when they build their
	 * title bar, and override this method to refresh a visible view.
	 */
	public void setTitle2(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title;
	}
}
