package com.rendaro.nethospital.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class HJWebChromeClient extends WebChromeClient {
    protected Context mContext;
    protected HJWebView mHjWebView;

    public HJWebChromeClient(Context context, HJWebView hjWebView) {
        mContext = context;
        mHjWebView = hjWebView;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @CallSuper
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        request.grant(request.getResources());
    }

    @CallSuper
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mHjWebView.getmProgressBar().setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return mHjWebView.getHeadlessFragment().onFileChooserRequested(webView, filePathCallback, fileChooserParams);
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mHjWebView.getHeadlessFragment().openFileChooser(filePathCallback, acceptType, capture);
    }
}
