/*
 * Hosts one HJWebView that loads a URL passed in the Intent, under a title bar whose visibility is
 * decided per page and whose text follows the page title. The static start and createIntent
 * helpers build the launch Intent; onCreate records the login state, sets up views and loads the
 * URL. While the screen lives, a local broadcast receiver turns app events into JavaScript calls
 * in the page, and onSubsequentResume reloads the page when the login state has changed. The web
 * view and chrome clients are inner classes that share the activity's title bar, title text and
 * pageLoading flag.
 */
package com.rendaro.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendaro.common.util.UrlBuilder;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.callback2.SimpleCallback;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

/**
 * 公用的WebView承载Activity.
 */
public class CommonWebviewActivity extends BaseActivity {

    private HJWebView webView;
    /**
     * Set from outside through setPageLoading and cleared in onPageStarted; while true, a login
     * change on resume does not reload the page.
     */
    private boolean pageLoading = false;
    private boolean paused = false;
    private boolean cachedSetting;
    /**
     * Run on every onResume once set through setCallback.
     */
    private SimpleCallback callback;
    private JsActionReceiver refreshReceiver;
    private TextView titleText;
    private ViewGroup titleBar;

    @Deprecated
    private boolean hideTitleBar;

    /**
     * Logs the URL and launches with the default Intent, whose hideTitleBar extra is true.
     */
    public static void start(Context context, @NonNull String url) {
        LogUtil.logWarning(url);
        context.startActivity(createIntent(context, url));
    }

    @Deprecated
    public static void start(Context context, @NonNull String url, boolean hideTitleBar) {
        context.startActivity(createIntent(context, url, hideTitleBar));
    }

    public static void startForResult(Activity activity, @NonNull String url, int requestCode) {
        activity.startActivityForResult(createIntent(activity, url), requestCode);
    }

    /**
     * Defaults hideTitleBar to true; onCreate falls back to false only when the extra is missing.
     */
    public static Intent createIntent(Context context, @NonNull String url) {
        return createIntent(context, url, true);
    }

    @Deprecated
    public static Intent createIntent(Context context, @NonNull String url, boolean hideTitleBar) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hideTitleBar", hideTitleBar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the views are set up because initTitleBar checks this flag when it runs.
        hideTitleBar = getIntent().getBooleanExtra("hideTitleBar", false);
        // Snapshot of the setting. onSubsequentResume reloads the page when the stored value later
        // differs.
        cachedSetting = MyApplication.checkLogin(false);

        setContentView(R.layout.activity_webview_common);
        super.onCreate(savedInstanceState);
        // Registered here; unregistered in onPause once finishing and again in onDestroy.
        registerRefreshReceiver();

        String url = getIntent().getStringExtra("url");
        LogUtil.logWarning("url is " + url);
        // Relies on initViews having assigned webView during the setup above.
        webView.loadUrlWithParams(url, true, null);
    }

    @Override
    protected void initViews() {
        initTitleBar();
        webView = (HJWebView) ViewUtils.findView(this, R.id.webview_common);
        // Both clients are inner classes, so their callbacks change this activity's title bar and
        // pageLoading directly.
        webView.setWebViewClient(new CommonWebViewClient(this, webView));
        webView.setWebChromeClient(new CommonWebChromeClient(this, webView));
    }

    private void initTitleBar() {
        titleBar = (ViewGroup) ViewUtils.findView(this, R.id.title_bar);
        titleText = (TextView) ViewUtils.findView(titleBar, R.id.tv_title_bar_title);
        titleBar.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (hideTitleBar) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Example: opened logged out, so cachedSetting is false; the user logs in on another screen,
     * and on return checkLogin gives true, the cache becomes true and the page reloads unless
     * pageLoading is set.
     */
    @Override
    protected void onSubsequentResume() {
        super.onSubsequentResume();
        boolean setting = MyApplication.checkLogin(false);
        if (cachedSetting != setting) {
            cachedSetting = setting;
            if (!pageLoading) {
                webView.reload();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // goBack returning true means the web view consumed the back press. Otherwise the
        // activity handles it, and any exception there ends in finish().
        if (!webView.goBack()) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // webView.onPause is skipped while setPaused(true) is in effect.
        if (!paused){
            paused = false;
            webView.onPause();
        }
        // Unregistering as soon as a finishing pause happens keeps broadcasts from reaching the
        // page before onDestroy.
        if (isFinishing()) {
            unregisterRefreshReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 125) {
            String url = getIntent().getStringExtra("requestExtraData");
            start(this, url);
            finish();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Decides the title bar per page: each page start asks UrlBuilder whether that URL hides the
     * bar, and a load error brings the bar back.
     */
    private class CommonWebViewClient extends HJWebViewClient implements NoProguard {

        /**
         * Separate from the activity's hideTitleBar field; holds the decision for the page most
         * recently started.
         */
        private boolean hideTitleBar;
        private final UrlBuilder mWebViewUtils = new UrlBuilder();

        CommonWebViewClient(Context context, HJWebView mHjWebView) {
            super(context, mHjWebView);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoading = false;
            hideTitleBar = mWebViewUtils.shouldHideTitleBar(MyApplication.getAppContext(), url);
            if (hideTitleBar) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 旧版API
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Legacy error callback; the request-based overload below covers API 23 and later, and
         * both end in the same helper.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onReceivedError();
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            onReceivedError();
        }

        /**
         * Shows the bar again only if the current page had hidden it, so the back button in the
         * bar is reachable on an error page.
         */
        private void onReceivedError() {
            if (hideTitleBar) {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks a load as in progress from outside, which suppresses reloads in onSubsequentResume
     * until the next onPageStarted clears it.
     */
    public void setPageLoading(boolean val) {
        this.pageLoading = val;
    }

    public void setCallback(SimpleCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the receiver once and reuses it; LocalBroadcastManager delivers only broadcasts sent
     * inside this app process.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new JsActionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_over_sea_chat_refresh");
        filter.addAction("action_service_online");
        filter.addAction("action_exit_service_online");
        filter.addAction("action_free_consult");
        filter.addAction("action_my_consult_num");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    private class JsActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // Each action calls a JavaScript function the loaded page is expected to
                    // define; the free-consult and consult-count actions reuse the getRecordList
                    // call of service_online, and unknown actions are ignored.
                    switch (action) {
                        case "action_over_sea_chat_refresh":
                            // 刷新海外问诊信息
                            webView.loadUrl("javascript:getReversionList()");
                            break;
                        case "action_service_online":
                            webView.loadUrl("javascript:getRecordList()");
                            break;
                        case "action_exit_service_online":
                            // 结束会话
                            webView.loadUrl("javascript:manualCloseSession()");
                            break;
                        case "action_free_consult":
                        case "action_my_consult_num":
                            webView.loadUrl("javascript:getRecordList()");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private class CommonWebChromeClient extends HJWebChromeClient implements NoProguard {

        CommonWebChromeClient(Context context, HJWebView mHjWebView) {
            super(context, mHjWebView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title is shown only when the web view received no load error.
            if (!mHjWebView.isReceivedError()) {
                titleText.setText(title);
            }
        }
    }
}
