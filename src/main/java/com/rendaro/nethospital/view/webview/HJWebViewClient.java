/*
 * WebViewClient that keeps an HJWebView's progress bar, WebView visibility, error panel and error
 * flag in step with page loads. It hands tel: links to an ACTION_VIEW intent instead of loading
 * them. A main-frame error hides the page and shows the reload panel. The next page start clears
 * the flag, and the page is shown again when a load starts or finishes without an error.
 */
package com.rendaro.nethospital.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendaro.nethospital.data.UriBean;
import com.rendaro.nethospital.util.LogUtil;

public class HJWebViewClient extends WebViewClient {
    protected Context mContext;
    private HJWebView mHjWebView;
    private boolean disableProgressBar;

    public HJWebViewClient(Context context, HJWebView hjWebView) {
        mContext = context;
        mHjWebView = hjWebView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @CallSuper
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Subresource failures are ignored; only a failure of the main document switches to the
        // error panel.
        if(request.isForMainFrame()) {
            onReceivedError(view);
        }
    }

    @CallSuper
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Below M this deprecated callback is the only error report. On M and above it is skipped,
        // so only the request-based version handles each error.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onReceivedError(view);
        }
    }

    private void onReceivedError(WebView view) {
        mHjWebView.getmProgressBar().setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the WebView's layout space while the reload panel is
        // shown.
        view.setVisibility(View.INVISIBLE);
        mHjWebView.setErrorVisible(true);
        mHjWebView.setReceivedError(true);
    }

    @CallSuper
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.logWarning(url);
        if(disableProgressBar) {
            mHjWebView.getmProgressBar().setVisibility(View.GONE);
        } else {
            mHjWebView.getmProgressBar().setVisibility(View.VISIBLE);
        }

        // Checked before the flag is cleared, so a page that starts right after an error stays
        // hidden until onPageFinished finds no new error.
        if(!mHjWebView.isReceivedError()) {
            view.setVisibility(View.VISIBLE);
        }
        mHjWebView.setErrorVisible(false);
        mHjWebView.setReceivedError(false);
    }

    @CallSuper
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.logWarning(url);
        mHjWebView.getmProgressBar().setVisibility(View.GONE);
        if(!mHjWebView.isReceivedError()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean consume = false;
        UriBean uriBean = UriBean.parse(url);
        LogUtil.logWarning(url);
        // The scheme match ignores case, so "TEL:123" is also sent as an ACTION_VIEW intent. The
        // URL is consumed and the WebView never loads it.
        if ("tel".equalsIgnoreCase(uriBean.getScheme())) {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            consume = true;
            mContext.startActivity(dialIntent);
        } else {
            consume = super.shouldOverrideUrlLoading(view, url);
        }
        return consume;
    }

    /**
     * Package-private. Besides storing the flag it applies it to the bar at once, so a call made
     * mid-load takes effect before the next onPageStarted.
     */
    void setDisableProgressBar(boolean disableProgressBar) {
        this.disableProgressBar = disableProgressBar;
        mHjWebView.getmProgressBar().setVisibility(disableProgressBar? View.GONE: View.VISIBLE);
    }
}
