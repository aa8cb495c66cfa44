/*
 * Shows a member-service binding web page whose URL comes from HelpWordsLoader and loads it again
 * on each onResume, with no extra parameters. The title bar follows the page title, both when a
 * title arrives and when a page finishes. Back closes at once while no URL is loaded, and
 * otherwise walks web history first.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

/**
 * 绑定会员服务页面
 */
public class BindMemberServiceActivity extends BaseActivity {

    private HJWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_member_service);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The title bar icon reuses onBackPressed, so it follows the same history rules as the
        // system back key.
        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        webView = (HJWebView) findViewById(R.id.wv_bind_member_service);
        setupWebClients();
    }

    private void setupWebClients() {
        webView.setWebChromeClient(new HJWebChromeClient(this, webView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        });

        webView.setWebViewClient(new HJWebViewClient(this, webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A null title becomes an empty string before it reaches the title bar.
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                super.onPageFinished(view, url);
                setTitleText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no URL loaded yet the page closes at once. Otherwise web history goes first. The ||
        // skips goBack when the URL is blank.
        if (TextUtils.isEmpty(webView.getRealWebview().getUrl())
                || !webView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means each return to the screen starts the page again from the
        // fetched URL.
        loadBindMemberServiceUrl();
    }

    private void loadBindMemberServiceUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService ser) {
                // The null argument means no extra parameters are attached to this page load.
                String url = ser.getBindMemberServiceUrl();
                webView.loadUrlWithParams(url, true, null);
            }
        });
    }
}
