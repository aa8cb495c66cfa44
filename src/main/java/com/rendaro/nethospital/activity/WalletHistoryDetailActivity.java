/*
 * Shows a balance history page in a web view: launch stores the address as the "url" extra,
 * onCreate loads it, and each title the page reports replaces the title bar text.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;

/**
 * 余额明细
 */
public class WalletHistoryDetailActivity extends BaseActivity {
	private HJWebView webView;

	public static void launch(Context ctx, @NonNull String url) {
		Intent intent = new Intent(ctx, WalletHistoryDetailActivity.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview_common);
		// initViews assigns webView and the next line uses it, so the base setup must have run
		// initViews before this call returns.
		super.onCreate(savedInstanceState);
		webView.loadUrlWithParams(getIntent().getStringExtra("url"), true, null);
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		setTitleText("余额明细");
		webView = ViewUtils.findView(this, R.id.webview_common);
		webView.setWebChromeClient(new HJWebChromeClient(this, webView) {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first; the activity closes only when the web view
		// cannot go back.
		if (!webView.goBack()) {
			super.onBackPressed();
		}
	}
}
