/*
 * Shows the member card page in a web view. The page is loaded from a url passed in the intent or,
 * if there is none, from the member card url that the help-words loader delivers. The first
 * onResume starts the load and later resumes reload the current page, with the loaded flag
 * deciding between those two paths. The page title follows the web content, and back navigation
 * walks web history before leaving.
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
 * 我的会员卡activity
 */
public class MyMemberCardActivity extends BaseActivity {

    private HJWebView webView;
    /**
     * False until the first onResume has started a load; after that each resume reloads instead of
     * loading again.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mymembercard);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (HJWebView) findViewById(R.id.wv_my_member_card);
        // Pull-to-refresh is turned off; the page is refreshed by the reload in onResume instead.
        webView.setEnabledRefresh(false);
        initWebView();
    }

    private void initWebView() {
        webView.setWebChromeClient(new HJWebChromeClient(MyMemberCardActivity.this, webView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new HJWebViewClient(MyMemberCardActivity.this, webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is read before the base callback runs, and a null title becomes an
                // empty string, so setTitleText gets no null from this path.
                String title = view.getTitle() == null ? "" : view.getTitle();
                super.onPageFinished(view, url);
                setTitleText(title);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (loaded) {
            webView.reload();
        }
        else {
            // A non-empty url extra wins; a null or empty one falls back to the member card url
            // from the help words.
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrlWithParams(url, true, null);
            }
            else {
                this.loadMemberCardUrl();
            }
            // This is set as soon as loading starts. If the activity resumes before the help-words
            // callback arrives, it takes the reload branch.
            loaded = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through web history. The activity closes only when goBack returns
        // false.
        if (!webView.goBack()) {
            super.onBackPressed();
        }
    }

    /**加载会员卡h5url*/
    private void loadMemberCardUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                // The url arrives asynchronously, so the page load starts only when this callback
                // fires, which can be after onResume has returned.
                String url = helpWords.getMyMemberCardUrl();
                webView.loadUrlWithParams(url, true, null);
            }
        });
    }
}
