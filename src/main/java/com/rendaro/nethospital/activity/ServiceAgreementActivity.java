/*
 * Shows an agreement page in a web view from a URL passed by start(). When the intent marks the
 * agreement as updated, the user must answer it: once the page finishes loading, refuse and agree
 * buttons appear, the back button is hidden and the system back press is ignored. Agreeing posts
 * an approval with the push client id and closes the page on success. Refusing posts a logout, and
 * its reply goes through onParseHttpResponse, which clears the login info and returns to
 * MainDrawerActivity.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务协议页面
 */
public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener {

    private HJWebView webView;
    private boolean isServiceAgreementUpdate;

    /**
     * @param isServiceAgreementUpdate 服务协议是否更新
     */
    public static void start(Context context, String url, boolean isServiceAgreementUpdate) {
        // These extra keys must match the ones initData reads, or the page gets a null URL and the
        // update flag defaults to false.
        Intent intent = new Intent(context, ServiceAgreementActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mIsServiceAgreementUpdate", isServiceAgreementUpdate);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        // initData uses webView, which is only assigned in initViews, so initViews must have run
        // before this call.
        initData();
    }

    @Override
    protected void initViews() {
        webView = (HJWebView) findViewById(R.id.wv_webview);
        setupWebView(webView);
    }

    private void setupWebView(HJWebView webView) {
        // WebView can report onPageFinished more than once for one load, for example after
        // redirects, so the title and buttons may be set again. Setting the same listeners again
        // has no extra effect.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String pageTitle = view.getTitle();
                // A page without a title yields null here, which becomes an empty title instead.
                String title = pageTitle == null ? "" : pageTitle;
                setTitleText(title);
                setupAgreementButtons();
            }
        });
    }

    private void initData() {
        isServiceAgreementUpdate = getIntent().getBooleanExtra("mIsServiceAgreementUpdate", false);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    private void setupAgreementButtons() {
        // The buttons are bound only after the page has loaded, so the user cannot agree before
        // the agreement text is shown.
        if (isServiceAgreementUpdate) {
            findViewById(R.id.rl_refuse_or_agree).setVisibility(View.VISIBLE);
            Button btnRefuse = (Button) findViewById(R.id.btn_refuse);
            Button btnAgree = (Button) findViewById(R.id.btn_agree);
            btnRefuse.setOnClickListener(this);
            btnAgree.setOnClickListener(this);
            setBackButtonVisible(false);
        } else {
            setBackButtonVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        // While an update is pending, back does nothing, and the user can leave only through the
        // refuse or agree button.
        if (!isServiceAgreementUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refuse:
                logout();
                break;
            case R.id.btn_agree:
                approveAgreement();
                break;
        }
    }

    /**
     * 同意协议更改
     */
    private void approveAgreement() {
        String url = "/api/user_passport/approveServiceAgreement";
        Map<String, Object> param = new HashMap<>();
        String clientId = AppUtils.getPushClientId();
        param.put("clientId", clientId);
        sendLegacyRequestWithLoadingDialog(url, param, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                // This listener replaces the activity's own handler, so it dismisses the loading
                // dialog itself. On a failed result the page stays open and the user can try
                // again.
                dismissLoading();
                BaseRequest req = new BaseRequest();
                if (req.parseResponse(response).result) {
                    finish();
                }
            }
        });
    }

    /**
     * 注销
     */
    private void logout() {
        String url = "/api/user_passport/logout";
        Map<String, Object> param = new HashMap<>();
        String clientId = AppUtils.getPushClientId();
        param.put("clientId", clientId);
        // Passing this activity as the listener sends the reply to onParseHttpResponse below. Only
        // logout uses that path, because approveAgreement brings its own listener.
        sendLegacyRequestWithLoadingDialog(url, param, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        if (requestSucceeded) {
            MyApplication.clearLoginInfo();
            // 跳转到主页
            Intent it = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
            // With CLEAR_TOP, if MainDrawerActivity is already in the task, the pages above it are
            // removed, and this page is finished explicitly as well.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈中主页之上的页面
            startActivity(it);
            // 关闭当前页面
            finish();
        }
    }

}
