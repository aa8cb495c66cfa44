/*
 * Shows the membership web page in an HJWebView, with back and home buttons and a title that
 * follows the page title. onCreate records the login state and asks HelpWordsLoader for the
 * configuration, whose callback supplies the page URL and title. onResume compares the current
 * login state with the stored one and reloads the page when they differ. Back first steps through
 * the web history before leaving the activity.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入会员
 */
public class JoinMemberActivity extends BaseActivity {

    /**
     * Login state seen at the last check; onResume reloads the page when it changes.
     */
    private boolean loggedIn;
    private HJWebView webView;
    private ImageView homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_joinmember);
        super.onCreate(savedInstanceState);
        // Recorded after super.onCreate, so the onResume that follows creation sees the same state
        // and skips the reload unless login changed in between.
        loggedIn = MyApplication.checkLogin(false);
        loadJoinMemberUrl();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinMemberActivity.this.onBackPressed();
            }
        });
        homeButton = (ImageView) findViewById(R.id.iv_title_bar_right);
        homeButton.setImageResource(R.drawable.ico_huishouye);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用Intent.FLAG_ACTIVITY_CLEAR_TOP找到对应的activity并清空上层activity
                Intent intent = new Intent(JoinMemberActivity.this, MainDrawerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                //关闭当前Activity
                JoinMemberActivity.this.finish();
            }
        });

        webView = (HJWebView) findViewById(R.id.wv_join_member);
        webView.setEnabledRefresh(false);
        setupWebClients();
    }

    //页面标题跟随网页标题
    private void setupWebClients() {
        // The title is set both when the chrome client reports it and again when a page finishes
        // loading.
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
                // The title is read before the super call, and an empty string replaces null, so
                // this callback never passes null to setTitleText.
                String title = view.getTitle();
                if (title == null) title = "";
                super.onPageFinished(view, url);
                setTitleText(title);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //确保登录状态改变时重新加载页面
        boolean loginStatus = MyApplication.checkLogin(false);
        if (loggedIn != loginStatus) {
            // Reloads only on a change in login state and then stores the new state, so a resume
            // without a login change leaves the page as it is.
            webView.reload();
            loggedIn = loginStatus;
        }
    }

    /**
     * 处理WebView返回
     */
    @Override
    public void onBackPressed() {
        //如果是html要看有没有html历史
        if (!webView.goBack()) {
            // Reached only when webView.goBack() reports false.
            super.onBackPressed();
        }
    }

    private void loadJoinMemberUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService BannerService) {
                // Both values come from the loaded DailPurchasingService; the title is sent with
                // the page in the params map under the key title.
                String indexJoinMemberUrl = BannerService.getJoinMemberUrl();
                String joinMemberTitle = BannerService.getIndexJoinMemberTitle();
                Map<String,String> headDatas = new HashMap<>();
                headDatas.put("title",joinMemberTitle);
                //加载页面
                webView.loadUrlWithParams(indexJoinMemberUrl, true,headDatas);
            }
        });
    }
}
