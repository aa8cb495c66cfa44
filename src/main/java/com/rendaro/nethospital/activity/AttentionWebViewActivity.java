/*
 * Shows one of two server pages, chosen by the from intent extra, and turns links that use the
 * sjkb scheme into in-app actions. A from value of 1001 loads /wechat.html. Any other value loads
 * /weibo.html, including a missing extra, which reads as 0.
 */
package com.rendaro.nethospital.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.UriBean;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.view.webview.HJWebView;

public class AttentionWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attention_we_chat);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        int from = getIntent().getIntExtra("from", 0);
        HJWebView web = (HJWebView) findViewById(R.id.wv_attention_webview);
        if (1001 == from) {
            setTitleText("关注青禾微信");
            web.loadUrl(ServerConfig.buildUrl("/wechat.html"));
        } else {
            setTitleText("关注青禾微博");
            web.loadUrl(ServerConfig.buildUrl("/weibo.html"));
        }

        setupWebViewClient(web);
    }

    private void setupWebViewClient(HJWebView web) {
        // A plain WebViewClient keeps ordinary links inside this WebView, and only sjkb links are
        // intercepted.
        web.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true for every sjkb URL so the WebView does not try to load it. Other
                // URLs return false and load normally.
                boolean intercepted = false;
                UriBean parseduri = UriBean.parse(url);
                String scheme = parseduri.getScheme();
                if ("sjkb".equals(scheme)) {
                    intercepted = true;

                    String host = parseduri.getHost();
                    // The copy host puts the URI path on the clipboard and confirms with a toast.
                    // Other sjkb hosts are consumed with no action.
                    if ("copy".equals(host)) {
                        // 复制内容到剪贴板
                        ClipboardManager cm = (ClipboardManager)MyApplication.getInstance()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(parseduri.getPath());
                        Toast.makeText(AttentionWebViewActivity.this,
                                "复制成功", Toast.LENGTH_SHORT).show();
                    }
                }
                return intercepted;
            }
        });
    }

}
