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

import java.util.HashMap;
import java.util.Map;

/**
 * 问处方页面
 */
public class AskForPrescriptionActivity extends BaseActivity {

    private HJWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ask_for_prescription);
        super.onCreate(savedInstanceState);
    }

    /**
     * The left title icon goes through onBackPressed so it steps back through web history like the
     * hardware back key.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        webView = (HJWebView) findViewById(R.id.wv_ask_for_prescription);
        setupWebClients();
    }

    private void setupWebClients() {
        // The title follows the page: it is set when a title arrives and again when loading
        // finishes.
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
                // A page without a title clears the title bar rather than passing null on.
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
        // Web history is used first; the activity closes only when there is nothing to go back to.
        boolean canGoBack = webView.goBack();
        if (!canGoBack) {
            super.onBackPressed();
        }
    }

    /**
     * The URL is fetched and loaded on every resume, so returning to this page reloads it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPrescriptionUrl();
    }

    private void loadPrescriptionUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService ser) {
                String helpUrl = ser.getAskForPrescriptionUrl();
                Map<String, String> additionalHeaders = new HashMap<String, String>();
                // The mId extra from the launching intent is sent as a request header with the
                // page load.
                additionalHeaders.put("mId", getIntent().getStringExtra("mId"));
                webView.loadUrlWithParams(helpUrl, true, additionalHeaders);
            }
        });
    }
}
