/*
 * Shows a caller-supplied URL in an HJWebView inside an activity that touches outside its window
 * do not close. The page can close it through the web view's finish listener, and the user can
 * close it with a close button that is shown unless the intent turns it off. Requests to open
 * other URLs from inside the page are blocked, so only the first page loads.
 */
package com.rendaro.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.view.webview.HJWebView;

/**
 * 弹窗webView activity
 */
public class WebviewDialogActivity extends BaseActivity {

    private HJWebView webView;

    private boolean showCloseButton;

    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setupListeners runs after it, because
        // setupListeners uses webView and closeButton and needs them already filled in by
        // initViews.
        setContentView(R.layout.activity_dialog_webview);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setupListeners();
    }

    @Override
    protected void initViews() {
        webView = (HJWebView) findViewById(R.id.webview_dialog);
        closeButton = (ImageButton) findViewById(R.id.ibtn_dialog_webview_close);
    }

    private void setupListeners() {
        // launch never puts this extra, so pages opened through launch always show the close
        // button.
        showCloseButton = getIntent().getBooleanExtra("visibleColseBtn", true);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setFinishListener(new JavaScriptObject.FinishListener() {
            @Override
            public void doFinish() {
                finish();
            }
        });
        // Returning true from shouldOverrideUrlLoading means the WebView does not load the new URL
        // itself, so links inside the page do nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 弹出一个dialog的webView
     */
    public static void launch(Context context, @NonNull String url) {
        // Only the url extra is set, which leaves the close button at its default of visible.
        Intent intent = new Intent(context, WebviewDialogActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
