/*
 * Shows a prescription detail page from the url intent extra in a WebView. The page loads on each
 * resume and reloads when a new intent arrives. getPageName returns a name parsed from that url
 * only while the WebView is showing exactly that url, and otherwise falls back to the base name.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.webview.HJWebView;

public class ChuFangDetailActivity extends BaseActivity {
    private HJWebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chu_fang_detail);
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        setTitleText("处方详情");
        setBackButtonVisible(true);
        webView = (HJWebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the page already shown. The url field is still the one read in onCreate.
        webView.reload();
    }

    @Override
    public String getPageName() {
        // Requires both a non-empty url and an exact match with the WebView's current URL. After
        // the user follows a link, the base name is used.
        if (!TextUtils.isEmpty(url) && TextUtils.equals(url, webView.getRealWebview().getUrl())) {
            return AppUtils.parsePageName(url);
        }

        return super.getPageName();
    }
}
