/*
 * Shows the payment result page in a web view once payment has finished. After the layout is set
 * up, the help-words loader supplies the success url, chosen by the memberProductFlag extra. That
 * url is loaded with bizId and bizType from the intent as parameters. The title follows the web
 * content. The Done button and the web view's finish callback both close the screen, while back
 * steps through web history first.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**支付成功页面*/
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    private HJWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay_success);
		super.onCreate(savedInstanceState);

        // The callback dereferences webView, which is assigned in initViews, and the load starts
        // only when the help words arrive.
        this.loadPayUrl();
	}

	@Override
	protected void initViews() {
        setTitleText("支付");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setBackButtonVisible(true);
        Button bar_but = (Button) findViewById(R.id.btn_title_bar_right);
        bar_but.setOnClickListener(this);
        bar_but.setVisibility(View.VISIBLE);
        bar_but.setText("完成");

        webView = (HJWebView) findViewById(R.id.wv_pay_success);
        webView.setWebChromeClient(new HJWebChromeClient(PaySuccessActivity.this, webView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new HJWebViewClient(PaySuccessActivity.this, webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Read before the base callback runs; a null title becomes an empty string.
                String title = view.getTitle() == null ? "" : view.getTitle();
                super.onPageFinished(view, url);
                setTitleText(title);
            }
        });
        // Registers a finish callback on the web view; when it fires, the activity closes just as
        // with the Done button.
        webView.setFinishListener(new JavaScriptObject.FinishListener() {

            @Override
            public void doFinish() {
                finish();
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.btn_title_bar_right:
                finish();
                break;
		}
	}

    @Override
    public void onBackPressed() {
        // goBack returning false means no web history is left, and only then does the activity
        // close.
        if (!webView.goBack()) {
            super.onBackPressed();
        }
    }

    private void loadPayUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                String url = "";
                String memberProductFlag = getIntent().getStringExtra("memberProductFlag");
                // Flag "0" picks the third-party success url and "1" the general pay success url;
                // any other value, including a missing extra, leaves url empty.
                if("0".equals(memberProductFlag)){//第三方平台
                    url = helpWords.getThirdPaySuccessUrl();
                }else if("1".equals(memberProductFlag)){
                    url = helpWords.getPaySuccessUrl();
                }
                Map<String, String> params = new HashMap<>();
                // Both ids come straight from the intent and are null if the caller did not set
                // them.
                params.put("bizId", getIntent().getStringExtra("bizId"));
                params.put("bizType", getIntent().getStringExtra("bizType"));

                webView.loadUrlWithParams(url, true, params);
            }
        });
    }
}
