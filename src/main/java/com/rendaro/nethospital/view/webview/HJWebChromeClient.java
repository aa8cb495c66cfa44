/*
 * WebChromeClient bound to one HJWebView. It answers page permission requests through a dialog and
 * pushes load progress into the view's progress bar. It hands file chooser requests to the view's
 * headless fragment, which returns the chosen files through the callback it is given.
 */
package com.rendaro.nethospital.view.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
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
    public void onPermissionRequest(final PermissionRequest request) {
        // The dialog shows the origin, then each requested resource on its own line. It cannot be
        // dismissed, so the request ends only in grant or deny, and OK grants every resource that
        // was asked for.
        new AlertDialog.Builder(mContext)
                .setMessage(request.getOrigin() + "\n" + TextUtils.join("\n", request.getResources()))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .show();
    }

    @CallSuper
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress runs from 0 to 100 and is written to the bar even while the bar is hidden.
        mHjWebView.getmProgressBar().setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return mHjWebView.getHeadlessFragment().onFileChooserRequested(webView, filePathCallback, fileChooserParams);
    }

    /**
     * Single-Uri variant of the file chooser, forwarded to the same fragment together with its
     * accept type and capture hint.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mHjWebView.getHeadlessFragment().openFileChooser(filePathCallback, acceptType, capture);
    }
}
