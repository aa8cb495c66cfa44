/*
 * Compound view that wraps a WebView with a progress bar, an error/reload panel and a
 * pull-to-refresh frame. It wires in its own chrome and view clients, a JavaScript bridge and a
 * headless fragment for file choosing. Before each load or reload it writes the app's session
 * cookie, but only when the URL points at the configured server. A local broadcast marks the page
 * for reload, and the reload happens on the next onResume. The view also listens to application
 * activity lifecycle callbacks, so it tears down the WebView and stops listening when its host
 * activity is destroyed.
 */
package com.rendaro.nethospital.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.common.view.HJPtrFrameLayout;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.data.UriBean;
import com.rendaro.nethospital.fragment.WebviewHeadlessFragment;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.ReloadView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.Map;

public class HJWebView extends LinearLayout implements Application.ActivityLifecycleCallbacks{

    private WebView webView;
    private CookieManager cookieManager;
    private ProgressBar progressBar;
    private JavaScriptObject jsObject;
    private ReloadView reloadView;

    private HJPtrFrameLayout ptrFrame;
    private HJWebViewClient webViewClient;
    /**
     * Name of the cookie that carries MyApplication.getSessionId() to the server.
     */
    private final String sessionCookieName = "APPSESSID";

    private boolean receivedError;//页面是否出错
    /**
     * Set by RefreshReceiver and consumed by onResume, which then reloads the page once.
     */
    private boolean reloadPending = false;

    /**
     * Weak cache filled by getActivity. Its referent can be collected, and getActivity resolves
     * the activity again once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    private WebviewHeadlessFragment headlessFragment;
    private RefreshReceiver refreshReceiver;

    public HJWebView(Context context) {
        super(context);
        // In the layout editor preview initView is skipped, so every field stays null there.
        if(!isInEditMode())
            initView(context);
    }

    public HJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode())
            initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getActivity may return null here when the context chain holds no Activity.
        headlessFragment.attachTo(getActivity());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Registers the receiver and lifecycle callback first, then inflates the layout and finds the
     * children. configureWebView runs last because it needs webView and progressBar already set:
     * HJWebViewClient.setDisableProgressBar touches the bar.
     */
    private void initView(Context context){
        registerRefreshReceiver();
        MyApplication.getInstance().registerActivityLifecycleCallbacks(this);
        headlessFragment = new WebviewHeadlessFragment();
        headlessFragment.setWebView(this);
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_hjwebview, this, true);
        webView = (WebView) view.findViewById(R.id.hj_webview);

        cookieManager = CookieManager.getInstance();
        //UserAgent添加上设备识别码和设备信息
        String originalUserAgent = webView.getSettings().getUserAgentString();
        String deviceId = MyApplication.getImei();
        String deviceInfo = Build.BRAND + "_" + Build.MODEL;
        String appVersion = AppConfig.getInstance().versionName;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        String networkModel = "";
        if (activeNetInfo != null) {
            networkModel = activeNetInfo.getTypeName() + "_" + activeNetInfo.getSubtypeName();
        }
        // With no active network this part reads "networkModel/" with nothing after it. Otherwise
        // it is the network type and subtype joined by an underscore.
        String newUserAgent = originalUserAgent + " deviceId/" + deviceId + " phoneModel/" + deviceInfo + " networkModel/" + networkModel + " a-patient/" + appVersion;
        webView.getSettings().setUserAgentString(newUserAgent);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);

        reloadView = (ReloadView) ViewUtils.findView(view, R.id.layout_webview_error);
        reloadView.setOnReloadButtonClickListener(new ReloadView.OnReloadClickListener() {
            @Override
            public void onReloadClick() {
                // Hiding the WebView keeps the failed page out of sight during the reload.
                // HJWebViewClient shows it again once the new load finishes without an error.
                webView.setVisibility(GONE);
                reload();
            }
        });

        ptrFrame = (HJPtrFrameLayout) findViewById(R.id.rotate_header_web_view_frame);
        // Pull-to-refresh stays off until setEnabledRefresh(true) is called.
        ptrFrame.setEnabled(false);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the WebView cannot scroll further up, that is, when it
                // is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //延时后刷新网页
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();//开始刷新网页
                        // This postDelayed belongs to HJWebView, not to ptrFrame. The header
                        // closes 500 ms after the reload is requested, not when the page finishes,
                        // so the whole gesture takes about 600 ms.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ptrFrame.refreshComplete();
                            }
                        }, 500);
                    }
                }, 100);
            }
        });

        configureWebView(context);
    }
    public WebView getRealWebview() {
        return webView;
    }

    public ProgressBar getmProgressBar() {
        return progressBar;
    }

    public void configureWebView(Context context) {
        jsObject = new JavaScriptObject(context, HJWebView.this);
        // Exposes jsObject to page scripts as the global "Android". setFinishListener and
        // getJavaScriptObject work on this same instance.
        webView.addJavascriptInterface(jsObject, "Android");
        WebSettings webSettings = webView.getSettings();
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new HJWebChromeClient(context, HJWebView.this));
        webViewClient = new HJWebViewClient(context, HJWebView.this);
        // The progress bar starts hidden; callers turn it back on with
        // setDisableProgressBar(false).
        webViewClient.setDisableProgressBar(true);
        webView.setWebViewClient(webViewClient);
    }

    public void setFinishListener(JavaScriptObject.FinishListener listener) {
        jsObject.setFinishListener(listener);
    }

    public void loadUrlWithParams(String url, Boolean addDeviceInfo, Map<String, String> params) {
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (addDeviceInfo) {
                builder.appendQueryParameter("deviceId", MyApplication.getImei());
                builder.appendQueryParameter("phoneModel", Build.BRAND + "_" + Build.MODEL);
            }
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            String fullUrl = builder.build().toString();
            LogUtil.logWarning("full url is " + fullUrl);
            loadUrl(fullUrl);
        }
    }

    /**
     * Navigates back and returns true only when an earlier history entry exists and is not
     * about:blank; otherwise it returns false without navigating.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            WebBackForwardList list = webView.copyBackForwardList();

            int index = list.getCurrentIndex();

            // index-- compares the current index and then steps to the previous one. A current
            // index of 2 checks entry 1, and a current index of 0 fails before any lookup.
            if (index-- > 0 && !"about:blank".equals(list.getItemAtIndex(index).getUrl())) {
                webView.goBack();
                return true;
            }
            return false;
        }
        return false;
    }

    public JavaScriptObject getJavaScriptObject() {
        return jsObject;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        webView.setWebChromeClient(webChromeClient);
    }

    public void setWebViewClient(WebViewClient client) {
        // Only an HJWebViewClient is remembered, so setDisableProgressBar keeps targeting the last
        // HJWebViewClient set, even after another client type replaces it.
        if (client instanceof HJWebViewClient) {
            this.webViewClient = (HJWebViewClient) client;
        }
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        LogUtil.logWarning(url);
        setSessionIdToCookies(url);
        webView.loadUrl(url);
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        LogUtil.logWarning(url);
        setSessionIdToCookies(url);
        webView.loadUrl(url, headers);
    }

    public void reload() {
        // Uses the WebView's current URL, so nothing is written when no page has loaded yet and
        // getUrl returns null.
        setSessionIdToCookies(webView.getUrl());
        webView.reload();
    }

    public void onResume() {
        registerRefreshReceiver();
        // A pending refresh is cleared before reloading, so one broadcast causes exactly one
        // reload. The WebView is resumed first in either case.
        if(reloadPending) {
            reloadPending = false;
            webView.onResume();
            webView.reload();
            return;
        }
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
        Activity activity = getActivity();
        // The receiver is dropped only when the host activity is finishing, so a paused but living
        // screen still records refresh broadcasts. onResume registers it again if it was dropped.
        if(activity != null && activity.isFinishing()) {
            unregisterRefreshReceiver();
        }
    }

    public void destroyWebView() {
        unregisterRefreshReceiver();
        if (webView != null) {
            // Nothing is destroyed when the WebView has no parent. parent.removeAllViews clears
            // every child of that parent, not only the WebView.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeAllViews();
                webView.removeAllViews();
                webView.destroy();
            }
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void setEnabledRefresh(Boolean enabled) {
        ptrFrame.setEnabled(enabled);
    }

    public void setDisableProgressBar(boolean disable) {
        webViewClient.setDisableProgressBar(disable);
    }

    private void setSessionIdToCookies(String url) {
        // Skips empty URLs, URLs not starting with "http", and anything Patterns.WEB_URL rejects.
        if(TextUtils.isEmpty(url) || !url.startsWith("http") || !Patterns.WEB_URL.matcher(url).matches()) {
            return;
        }
        UriBean bean = UriBean.parse(url);
        UriBean server = UriBean.parse(ServerConfig.getServerUrl());
        // the session goes only to the app's own server, over the scheme the app talks to it with
        if (!bean.getHost().equals(server.getHost()) || !bean.getScheme().equals(server.getScheme())) {
            return;
        }
        // For host "h" this writes "APPSESSID=<session id>;Domain=h;Path=/", so every path on that
        // host receives the cookie.
        String cookie = String.format("%s=%s;Domain=%s;Path=/", sessionCookieName, MyApplication.getSessionId(), bean.getHost());
        cookieManager.setCookie(url, cookie);
        // Persists the cookie before the caller starts the load, using flush on API 21 and above
        // and CookieSyncManager below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    protected void setErrorVisible(boolean visible) {
        if(visible) {
            reloadView.setVisibility(View.VISIBLE);
        } else {
            reloadView.setVisibility(View.GONE);
        }
    }

    public boolean isReceivedError() {
        return receivedError;
    }

    /**
     * Written by HJWebViewClient: set to true on a main-frame error and back to false when the
     * next page starts.
     */
    protected void setReceivedError(boolean receivedError) {
        this.receivedError = receivedError;
    }

    public void setTransparentBackground() {
        // Fully transparent ARGB, so whatever sits behind the WebView shows through.
        webView.setBackgroundColor(0x00000000);
    }

    @Nullable
    public Activity getActivity() {
        // Returns the cached activity while it is still referenced. Otherwise it walks the base
        // contexts, which covers views inflated with a wrapped context such as a
        // ContextThemeWrapper.
        if(activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activityRef = new WeakReference<>(activity);
                return activity;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    @Nullable
    public WebviewHeadlessFragment getHeadlessFragment() {
        return headlessFragment;
    }

    private void registerRefreshReceiver() {
        // The null check means repeated calls from initView and onResume register at most one
        // receiver.
        if(refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_refresh_web");
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * Clearing the field lets registerRefreshReceiver create a fresh receiver on the next
     * onResume.
     */
    private void unregisterRefreshReceiver() {
        if(refreshReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        // Only sets the flag; the reload itself happens in the next onResume.
                        case "action_refresh_web":
                            reloadPending = true;
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Called for every activity in the app, but only the host's destruction tears down the
     * WebView. If no host can be found, the callback just unregisters itself.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Activity web_activity = getActivity();
        if(web_activity == null) {
            MyApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        } else {
            if(activity == web_activity) {
                destroyWebView();
                MyApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }
}
