/*
 * Shows one refund's details in a web view, plus a title-bar button that opens the refund
 * explanation page. The refund id from the intent is appended to the detail base url supplied by
 * the help-words loader, and the result is loaded with parameters. A new intent only reloads the
 * page already shown.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.view.webview.HJWebView;

/**退款详情*/
public class RefundDetailActivity extends BaseActivity implements View.OnClickListener{
    private String refundId = "";
    private String refundDetailUrl = "";
    private HJWebView webView;//h5webview

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_refund_detail);
		super.onCreate(savedInstanceState);

        // Read after super.onCreate; a missing extra makes refundId null, which getPageId turns
        // into an empty string.
        this.refundId = getIntent().getStringExtra("refundId");

        loadDetailUrl();
	}

	@Override
	protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("退款详情");
        webView = (HJWebView) ViewUtils.findView(this, R.id.webview);
        TextView rightBtn = (TextView) findViewById(R.id.tv_title_bar_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("退款说明");
        rightBtn.setOnClickListener(this);
	}

    /**加载退款详情
     * */
    private void loadDetailUrl() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                // The base url is kept in a field, and the id is concatenated with no separator
                // added here; for example, base "B" and id "42" give "B42".
                refundDetailUrl = helpWords.getRefundDetailUrl();
                loadUrl(refundDetailUrl+refundId);
                LogController.logWarning("url==="+refundDetailUrl+refundId);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // refundId is not re-read from the new intent, so the same refund page is reloaded.
        webView.reload();
    }

    @Override
    public String getPageId() {
        // The page id is the refundId.
        return AppUtils.nullToEmpty(refundId);
    }

    private void loadUrl(String url) {
        webView.loadUrlWithParams(url, true, null);
    }

	@Override
	public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_title_bar_right:
                // The explanation url is fetched from the help words on every tap, and nothing
                // opens when it is null or empty.
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                        String url = helpWords.getRefundIntroductionUrl();
                        if (!TextUtils.isEmpty(url)) {
                            CommonWebviewActivity.start(RefundDetailActivity.this, url);
                        }
                    }
                });
                break;
        }
	}
}
