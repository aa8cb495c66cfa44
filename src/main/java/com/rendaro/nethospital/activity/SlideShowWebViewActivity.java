/*
 * Opens the page named in the "url" extra in an HJWebView with a progress bar, and adds a share
 * button when launched with from 3000 and non-empty content. initViews sets up the title bar,
 * progress bar and web view clients; onCreate then calls initData, which reads the extras into the
 * share fields and loads the page. share builds an OnekeyShare sheet from those fields and hides
 * the WeChat and QQ targets when their apps are not enabled. Share callbacks are packed into
 * Messages whose arg1 handleMessage turns into toasts. sjkb links are caught by the web view
 * client, and articleList links open HealthInformationActivity.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.mob.tools.utils.i;

import java.net.URI;
import java.util.HashMap;

/**
 * 根据传递的链接Url打开页面
 */
public class SlideShowWebViewActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {

	private HJWebView webView;
	private Button rightButton;

	/**
	 * Also shown as the title bar text.
	 */
	private String shareTitle = "";// 分享标题
	private String shareUrl = "";// 分享链接
	private String shareContent = "";// 分享内容
	/**
	 * Default share image, replaced by the imageUrl extra when that is non-empty.
	 */
	private String shareImageUrl = "http://patientapi.hospital.example/images/nethosiptallogshare.jpg";// 分享图片
	/**
	 * When non-empty, share uses this instead of shareImageUrl.
	 */
	private String shareSmallImageUrl = "";// 分享图片的缩略图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);
		
		// Placed after super.onCreate because initData relies on webView and rightButton, which
		// initViews assigns.
		initData();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton = (Button) findViewById(R.id.btn_title_bar_right);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		webView = (HJWebView) findViewById(R.id.wv_webview);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// An error and a finished load both hide the progress bar; onPageStarted shows it
				// again for each new load.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only sjkb links are consumed by returning true; every other URL returns false
				// and WebView loads it.
				boolean success = false;
				LogController.logMessage("shouldOverrideUrlLoading=" + url);
				if ("sjkb".equals(url.substring(0, 4))) {
					URI uri = URI.create(url);
					// The article id is the URI path minus its leading slash. Example: host
					// articleList with path "/123" gives "123", and no path gives an empty id.
					String articleId = TextUtils.isEmpty(uri.getPath()) ? "" : uri.getPath().substring(1, uri.getPath().length());
					if ("sjkb".equals(uri.getScheme())) {
						if ("articleList".equals(uri.getHost())) {
							Intent intent = new Intent(SlideShowWebViewActivity.this, HealthInformationActivity.class);
							intent.putExtra("articleList", articleId);
							startActivity(intent);
						}
						// Any other sjkb host is consumed without doing anything.
						success = true;
					}
				}
				return success;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebView reports progress from 0 to 100, and the value goes straight to the bar.
				progressBar.setProgress(newProgress);
			}
		});
	}

	private void initData() {
		// With no intent the screen finishes without loading anything.
		if (getIntent() == null) {
			finish();
		} else {
			shareTitle = getIntent().getStringExtra("title");
			((TextView) findViewById(R.id.tv_title_bar_title)).setText(shareTitle);
			shareUrl = getIntent().getStringExtra("url");
			String imageUrl = getIntent().getStringExtra("imageUrl");
			if (!TextUtils.isEmpty(imageUrl)) {
				shareImageUrl = imageUrl;
			}
			shareSmallImageUrl = getIntent().getStringExtra("smallImageUrl");
			webView.loadUrl(shareUrl);
			// 支持分享
			if (getIntent().getIntExtra("from", 0) == 3000) {
				// Sharing needs both from == 3000 and non-empty content; otherwise the right
				// button keeps the state the layout gives it.
				shareContent = getIntent().getStringExtra("content");
				if (!TextUtils.isEmpty(shareContent)) {
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setText("分享");
					rightButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							recordEvent();
							// 分享到社交平台
							share();
						}
					});
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the current page; the extras of the new intent are not read here.
		webView.reload();	
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.reload();
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroyWebView();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public String getPageName() {
		// The page name comes from shareUrl only while the web view still shows exactly that URL;
		// after navigating elsewhere the base name is used.
		if (!TextUtils.isEmpty(shareUrl) && TextUtils.equals(shareUrl, webView.getUrl())) {
			return AppUtils.getPageNameFromUrl(shareUrl);
		} else {
			return super.getPageName();
		}
	}

	private void recordEvent() {
		// Logs the share tap under the current page name.
		AnalyticsUtil.trackEvent(this, getPageName());
	}

	private void share() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl); // 标题的超链接
		oks.setUrl(shareUrl);
		oks.setText(shareContent);
		String url = "";
		// Prefers the thumbnail and falls back to shareImageUrl when no smallImageUrl extra was
		// given.
		if (TextUtils.isEmpty(shareSmallImageUrl)) {
			url = shareImageUrl;
		} else {
			url = shareSmallImageUrl;
		}
		oks.setImageUrl(url);
		oks.setSilent(true);
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Sina Weibo and SMS get the link appended to the share text; for SMS the image
				// URL is also replaced.
				if ("SinaWeibo".equals(platform.getName())) {
					// 新浪微博分享内容
					paramsToShare.setText(shareContent + shareUrl);
				} else if ("ShortMessage".equals(platform.getName())) {
					// 短信分享内容
					paramsToShare.setImageUrl("");
					paramsToShare.setText(shareContent + shareUrl);
				}
			}
		});

		// WeChat and QQ targets are hidden when AppUtils.isAppEnabled reports that their package
		// is not enabled.
		if (!AppUtils.isAppEnabled(getApplicationContext(), "com.tencent.mm")) {
			oks.addHiddenPlatform(Wechat.NAME);
			oks.addHiddenPlatform(WechatMoments.NAME);
		}
		if (!AppUtils.isAppEnabled(getApplicationContext(), "com.tencent.mobileqq")) {
			oks.addHiddenPlatform(QZone.NAME);
			oks.addHiddenPlatform(QQ.NAME);
		}

		oks.show(this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		// 分享成功的回调
		Message m = new Message();
		// what is 2 in all three callbacks. arg1 is the outcome code that handleMessage switches
		// on (1 success, 2 failure, 3 cancel), and arg2 is the platform action.
		m.what = 2;
		m.arg1 = 1;
		m.arg2 = action;
		m.obj = platform;
		i.a(m, this);
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// 分享失败的回调
		throwable.printStackTrace();
		Message m = new Message();
		m.what = 2;
		m.arg1 = 2;
		m.arg2 = action;
		m.obj = throwable;
		i.a(m, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 分享取消的回调
		Message m = new Message();
		m.what = 2;
		m.arg1 = 3;
		m.arg2 = action;
		m.obj = platform;
		i.a(m, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on arg1 only; what, arg2 and obj are not read here.
		switch (msg.arg1) {
		case 1: // 成功
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();

			break;
		case 2: // 失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		case 3: // 取消
			Toast.makeText(this, "取消了分享", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}
}
