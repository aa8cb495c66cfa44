/*
 * Shows the user's medical service web page, with the title following the page title and back
 * stepping through web history before leaving. The URL comes from HelpWordsLoader's callback.
 * Loading starts in onResume, so the page loads again on every resume.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

/** 我的服务 */
public class MyMedicalServiceActivity extends BaseActivity{
    /** WebView */
    private HJWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mymedicalservice);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMedicalServiceActivity.this.onBackPressed();
            }
        });
        webView = (HJWebView)findViewById(R.id.wv_my_medical_service);
        setupWebClients();
    }

    private void setupWebClients() {
        webView.setWebChromeClient(new HJWebChromeClient(this,webView){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new HJWebViewClient(this, webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is read before the super call, and an empty string replaces null.
                String title = view.getTitle();
                if (title == null) title = "";
                super.onPageFinished(view, url);
                setTitleText(title);
            }
        });
    }

    /**
     * 处理WebView返回
     */
    @Override
    public void onBackPressed() {
        //如果是html要看有没有html历史
        if (!webView.goBack()) {
            // Leaves the activity only when goBack reports false.
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, the first one after onCreate included, fetches the configuration and loads
        // the page again, so changes made on other screens show on return.
        loadMedicalServiceUrl();
    }

    /** 加载我的医疗服务URL */
    private void loadMedicalServiceUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService DailPurchasingService) {
                String myMedicalUrl = DailPurchasingService.getMyMedicalServiceUrl();
                // A null params map is passed here, whereas the membership page sends its title.
                webView.loadUrlWithParams(myMedicalUrl, true, null);
            }
        });
    }
}
