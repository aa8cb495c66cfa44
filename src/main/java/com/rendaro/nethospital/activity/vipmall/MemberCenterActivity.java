/*
 * Shows the member centre in a WebView whose address is fetched through HelpWordsLoader each time
 * the screen becomes visible, and exposes a JavaScriptObject to the page under the name "Android".
 * The title bar follows the page's title. Back, whether from the system key or the title-bar
 * arrow, steps through the web history before leaving.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

/**
 * 会员中心
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener{
	private HJWebView webView;
	/**
	 * Holds the most recently fetched address; it is only written and passed to loadUrl.
	 */
	private String memberCardUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_member_center);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {	
		findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
		webView = (HJWebView) ViewUtils.findView(this, R.id.webview);
		setupWebView();
	}
	/**
	 * 配置WebView
	 */
	private void setupWebView(){
		JavaScriptObject jsObject = new JavaScriptObject(this, webView);
		// Page scripts reach the JavaScriptObject methods through the global name Android.
		webView.addJavascriptInterface(jsObject, "Android");
		webView.setWebViewClient(new HJWebViewClient(this, webView));
		webView.setWebChromeClient(new HJWebChromeClient(this, webView) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitleText(title);
			}
		});
	}

	/**
	 * 页面可见时
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Because the address is requested on every resume, the page is loaded again each time the
		// user returns to this screen.
		requestMemberCardUrl();
	}
	
	/**
	 * 获取会员中心地址
	 */
	private void requestMemberCardUrl() {
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

			@Override
			public void whenHelpWordsGeted(DailPurchasingService data) {
				memberCardUrl = data.getMemberCardCenterUrl();
				loadUrl(memberCardUrl);
			}

		});
	}

	/**
	 * 加载URL
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		webView.loadUrlWithParams(url, true, null);
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when goBack reports it did not handle the step.
		boolean handled = webView.goBack();
		if(!handled){
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_bar_left:
			onBackPressed();
			break;
		}
	}
}
