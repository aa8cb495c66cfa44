/*
 * Shows a web page chosen by the "from" code and other intent extras. initViews runs during base
 * setup, reads sourceType and wires the web view. initTitleBar then runs parseIntent, which turns
 * the extras into url, title, refreshVisible and, for payment, a POST body. It then runs loadPage,
 * which issues a GET or a POST from those fields. The title bar's right button depends on the same
 * code: it either finishes with a result or refreshes by running parseIntent and loadPage again. A
 * successful logout clears login data and returns to the main screen.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout refuseOrAgreeLayout;
	private Button refuseButton;
	private Button agreeButton;
	private HJWebView webView;
	/**
	 * Value of the "from" extra, read in initViews; it is 0 when absent, which matches none of the
	 * special codes below.
	 */
	private int sourceType;
	/**
	 * parseIntent sets this for codes 1001 and 1002 when there is no url, and for 1004 when there
	 * is one; initTitleBar reads it afterwards to show the refresh button.
	 */
	private boolean refreshVisible = false;
	private View.OnClickListener refreshClickListener;
	private Button rightButton;
	private String title = "";
	private String url = "";
	private String content = "";
	/**
	 * Form-encoded POST body. Only the 1005 branch of parseIntent sets it; while it is non-empty,
	 * loadPage posts instead of doing a plain load. Nothing here clears it, so a refresh posts it
	 * again.
	 */
	private String postData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);

		initTitleBar();

	}

	@Override
	protected void initViews() {
		refuseOrAgreeLayout = (RelativeLayout) findViewById(R.id.rl_refuse_or_agree);
		refuseButton = (Button) findViewById(R.id.btn_refuse);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		webView = (HJWebView) findViewById(R.id.wv_webview);
		rightButton = (Button) findViewById(R.id.btn_title_bar_right);
		refuseButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		sourceType = getIntent().getIntExtra("from", 0);

		refuseOrAgreeLayout.setVisibility(View.GONE);
		setBackButtonVisible(true);
		setupWebView(webView);
	}

	private void setupWebView(HJWebView webView) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogController.logMessage("shouldOverrideUrlLoading=" + url);
				// Codes 1004 and 2014 open every link the page follows in ChuFangDetailActivity
				// and return true, so this web view does not navigate; 2014 also forwards its
				// code. Any other code returns false, and the web view loads the link itself.
				if (sourceType == 1004) {
					Intent intent = new Intent(WebViewActivity.this,
							ChuFangDetailActivity.class);
					intent.putExtra("url", url);
					LogController.logTagged("HJW", "处方详情url=" + url);
					startActivity(intent);
					return true;
				}

				else if (sourceType == 2014) {
					Intent intent = new Intent(WebViewActivity.this,
							ChuFangDetailActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("from", 2014);
					LogController.logTagged("HJW", "处方详情url=" + url);
					startActivity(intent);
					return true;
				}

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// getTitle can be null before a title is known; the empty string keeps null out of
				// setTitleText.
				String t = view.getTitle();
				if (t == null) {
					t = "";
				}
				super.onPageFinished(view, url);
				setTitleText(t);
			}

		});

		// Titles also arrive through onReceivedTitle, so the bar updates both when a title is
		// received and when loading finishes.
		webView.setWebChromeClient(new TitleChromeClient());
	}

	private void initTitleBar() {
		// parseIntent must run before the button setup below, because it sets refreshVisible and
		// content.
		parseIntent();
		loadPage();

		TextView titleTextView = (TextView) findViewById(R.id.tv_title_bar_title);
		titleTextView.setText(title);

		refreshClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// parseIntent rereads url from the intent each time, so the 1008 parameters are
				// added to the original address rather than stacked on the last result.
				parseIntent();
				loadPage();
			}
		};

		if ((sourceType == 1005)
				|| (sourceType == 10056)) {
			// Both codes show a finish button that returns RESULT_OK with an empty intent to the
			// caller.
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("完成");
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			});

		} else {

			if (sourceType == 3000) {
				// For code 3000 the button appears only when a "content" extra is present.
				if (TextUtils.isEmpty(content)) {
					rightButton.setVisibility(View.GONE);
				} else {
					rightButton.setVisibility(View.VISIBLE);

					rightButton.setText("分");
					rightButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

				}

			} else {
				// The refresh button shows only when parseIntent set refreshVisible.
				rightButton.setVisibility(refreshVisible ? View.VISIBLE
						: View.GONE);
				rightButton.setText("刷新");
				rightButton.setOnClickListener(refreshClickListener);
			}

		}

	}

	private void parseIntent() {
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");

		// 公共参数
		Calendar calendar = Calendar.getInstance();
		// Seconds since the epoch, truncated (12,999 ms gives 12). The same value feeds
		// createToken and the time field of the POST body, so the two agree.
		long time = calendar.getTimeInMillis() / 1000;
		String token = BaseRequest.createToken(time);
		String sessionId = MyApplication.getSessionId();
		String id = getIntent().getStringExtra("id");
		String userId = getIntent().getStringExtra("userId");

		url = getIntent().getStringExtra("url");
		// Without a url extra, the address comes from the code. Payment builds a POST to the
		// server's pay endpoint and feedback uses a fixed address. 1001 and 1002 only set a title
		// and leave url as read.
		if (TextUtils.isEmpty(url)) {
			switch (sourceType) {
			case 1001:
				title = "病历详情";
				refreshVisible = true;
				break;
			case 1002:
				title = "化验单详情";
				refreshVisible = true;
				break;
			case 1005: {
				title = "支付";
				url = ServerConfig.buildUrl("/api/order/toPay");
				String bizType = getIntent().getStringExtra("bizType");
				LogController.logTagged("WebViewActivity", "bizType " + bizType);
				String orderAmount = getIntent().getStringExtra("orderAmount");
				LogController.logTagged("WebViewActivity", "orderAmount "
						+ orderAmount);
				String doctorId = getIntent().getStringExtra("doctorId");
				LogController.logTagged("WebViewActivity", "doctorId "
						+ doctorId);
				String payChannel = getIntent().getStringExtra("payChannel");
				LogController
						.logTagged("WebViewActivity", "payChannel " + payChannel);

				// Values are joined as they are, so an absent extra becomes the text "null".
				// doctorId and bizId are added only when non-empty, while the coupon fields and
				// money are always added.
				postData = "appId=android" + "&time=" + time + "&token="
						+ token + "&sessionId=" + sessionId + "&bizType="
						+ bizType + "&orderAmount=" + orderAmount
						+ "&payChannel=" + payChannel;
				if (!TextUtils.isEmpty(doctorId))
					postData += "&doctorId=" + doctorId;

				String bizId = getIntent().getStringExtra("bizId");
				LogController.logTagged("WebViewActivity", "bizId " + bizId);
				if (!TextUtils.isEmpty(bizId)) {
					postData += "&bizId=" + bizId;
				}

				String couponAvailable = getIntent().getStringExtra(
						"couponAvailable");
				LogController.logTagged("WebViewActivity", "couponAvailable "
						+ couponAvailable);
				String couponCode = getIntent().getStringExtra("couponCode");
				LogController
						.logTagged("WebViewActivity", "couponCode " + couponCode);
				String money = getIntent().getStringExtra("money");
				LogController.logTagged("WebViewActivity", "money " + money);
				postData += "&couponAvailable=" + couponAvailable + "&couponCode=" + couponCode
						+ "&money=" + money;

				postData += "&clientversion="
						+ MyApplication.getVersionName();
				break;
			}
			case 1006:
				title = "意见反馈";
				url = "http://www.wenjuan.com/s/bmU3m2/";
				break;

			}

		} else {
			switch (sourceType) {

			case 1004:
				refreshVisible = true;
				break;

			case 1007:
				url = "" + url;
				break;

			case 1008: {
				// Code 1008 adds session, app and device fields as query parameters; appendParams
				// keeps any query the url already had.
				Map<String, String> params = new HashMap<String, String>();
				params.put("sessionId", sessionId);
				params.put("appId", "android");
				params.put("appKey", "YOUR_APP_KEY");
				params.put("deviceId", MyApplication.getImei());
				params.put("phoneModel", Build.BRAND + "_" + Build.MODEL);

				url = appendParams(url, params);
			}
				break;

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refuse:
			logout();
			break;
		case R.id.btn_agree:
			approveServiceAgreement();
			break;
		default:
			break;
		}
	}

	private void approveServiceAgreement() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientId", AppUtils.getPushClientId());

		String apiPath = "/api/user_passport/approveServiceAgreement";
		sendLegacyRequestWithLoadingDialog(apiPath, params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String response) {
				dismissLoading();
				// The screen closes only when the parsed response reports success; otherwise it
				// stays open after the loading dialog is dismissed.
				if (new BaseRequest().parseResponse(response).result) {
					finish();
				}
			}
		});
	}

	private void loadPage() {
		if (TextUtils.isEmpty(postData)) {
			// With no body this is a GET through the wrapper. Otherwise the underlying WebView
			// posts the body, encoded with the platform default charset because getBytes takes
			// none.
			webView.loadUrl(url);

		} else {
			LogController.logTagged("WebViewActivity", "loadUrl---" + url);
			webView.getRealWebview().postUrl(url, postData.getBytes());
		}
	}

	@Override
	public void onBackPressed() {
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}

	private class TitleChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitleText(title);
		}
	}

	public static void launch(Context context, String title, String url) {
		// Code 0 gives a plain page: the url loads as given, links are not redirected, and the
		// right button stays hidden.
		launch(context, title, url, 0);
	}

	public static void launch(Context context, String title, String url, int from) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("from", from);

		context.startActivity(intent);
	}

	private void logout() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientId", AppUtils.getPushClientId());

		String apiPath = "/api/user_passport/logout";
		// Passing this routes the response to onParseHttpResponse below.
		sendLegacyRequestWithLoadingDialog(apiPath, params, this);
	}

	@Override
	public void onParseHttpResponse(String response) {
		// requestSucceeded is checked only after the base handling has run.
		super.onParseHttpResponse(response);
		if (requestSucceeded) {
			// Login data is cleared before MainDrawerActivity starts; CLEAR_TOP removes any
			// activities above an existing instance of it.
			MyApplication.clearLoginInfo();

			finish();
			Intent intent = new Intent(MyApplication.getAppContext(),
					MainDrawerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private String appendParams(String param, Map<String, String> params) {
		// Uri.Builder percent-encodes each key and value and keeps the existing query. Because the
		// map is a HashMap, parameter order is unspecified. With null params the url is only
		// parsed and rebuilt.
		Uri.Builder builder = Uri.parse(param).buildUpon();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		return builder.build().toString();
	}
}
