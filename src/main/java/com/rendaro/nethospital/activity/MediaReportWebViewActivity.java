/*
 * Shows a report's web page with a loading progress bar and offers sharing through ShareSDK's
 * one-key share panel. onCreate reads the title, summary and URL extras, sets the title and loads
 * the URL into the web view that initViews finds. The share button shows the loading dialog and
 * builds the share panel, with the activity as the share callback. onComplete, onError and
 * onCancel each dismiss that dialog and show a toast on the UI thread, except that a completed
 * ShortMessage share shows no toast.
 */
package com.rendaro.nethospital.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.HashMap;

public class MediaReportWebViewActivity extends BaseActivity implements PlatformActionListener {

    /**内容载体WebView*/
    private HJWebView webView;
    /**分享按钮*/
    private Button shareButton;
    /**进度条*/
    private ProgressBar progressBar;

    /**分享文章标题*/
    private String titleText = "";
    /**分享文章链接*/
    private String linkUrl = "";
    /**分享内容摘要*/
    private String summaryText = "";
    /**分享图标*/
    private String shareImageUrl = "http://images.example/share.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        // readIntent needs webView, which initViews assigns, so it has to run after
        // super.onCreate.
        readIntent();
    }

    /**
     * 解析Intent
     */
    private void readIntent() {
        // With no intent the activity finishes and loads nothing. Otherwise the three extras
        // replace the empty defaults, and any extra that is missing becomes null.
        if(getIntent()==null){
            finish();
        }else{
            titleText = getIntent().getStringExtra("title");
            summaryText = getIntent().getStringExtra("content");
            setTitleText(titleText);
            linkUrl = getIntent().getStringExtra("url");
            webView.loadUrl(linkUrl);
        }
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        webView = (HJWebView) findViewById(R.id.wv_webview);

        // The title bar's right button becomes the share button, and the loading shown on tap is
        // dismissed only by the share callbacks.
        shareButton = (Button) findViewById(R.id.btn_title_bar_right);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText("\u5206\u4eab");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                share();
            }
        });
        setupWebView();
    }

    /**
     * 初始化分享操作
     */
    private void share(){
        // The SDK is initialised on each tap before the panel is built.
        ShareSDK.initSDK(this);

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(titleText);
        oks.setTitleUrl(linkUrl);
        oks.setUrl(linkUrl);
        oks.setText(summaryText);
        oks.setImageUrl(shareImageUrl);
        oks.setSilent(true);
        oks.setCallback(MediaReportWebViewActivity.this);
        // Adjusts the content per platform just before sending. One named platform gets the
        // summary followed by the link as its text, and ShortMessage gets the same text with its
        // image cleared.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(summaryText + linkUrl);
                } else if ("ShortMessage".equals(platform.getName())) {
                    paramsToShare.setImageUrl("");
                    paramsToShare.setText(summaryText + linkUrl);
                }
            }
        });
        // Platforms tied to an app package are hidden when that package is not enabled on the
        // device, checked separately for each of the two packages.
        if(!AppUtils.isAppEnabled(getApplicationContext(),"com.tencent.mm")){
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }
        if(!AppUtils.isAppEnabled(getApplicationContext(),"com.tencent.mobileqq")){
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }
        // ShortMessage is hidden from the panel in every case.
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.show(MediaReportWebViewActivity.this);
    }

    private void setupWebView() {
        // The progress bar shows when a page starts and hides when it finishes or fails, while the
        // chrome client below feeds it the load percentage.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * The toast is posted with runOnUiThread; a ShortMessage completion dismisses the dialog
     * without one.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> objectHashMap) {
        dismissLoading();
        if (!"ShortMessage".equals(platform.getName())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MediaReportWebViewActivity.this, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        dismissLoading();
        // The stack trace is printed before the failure toast is posted.
        throwable.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MediaReportWebViewActivity.this, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        dismissLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MediaReportWebViewActivity.this, "\u53d6\u6d88\u4e86\u5206\u4eab", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
