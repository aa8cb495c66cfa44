/*
 * Shows one mall order as a web page loaded from the "url" extra and turns links with the sjkb
 * scheme into native actions: paying, cancelling the order, opening a consultation, expert or team
 * lists, or refund details. Links that the base web client does not handle and that use another
 * scheme are left to the WebView. Cancelling goes through a confirm dialog and then a server call,
 * and a successful reply reloads the page. Every resume after the first also reloads it, so the
 * page reflects changes made on screens opened from here. Back walks the web history first, then
 * either returns to the main drawer screen or leaves normally, depending on the "from" extra.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.RefundDetailActivity;
import com.rendaro.nethospital.activity.ToPay4ProductActivity;
import com.rendaro.nethospital.activity.team.TeamListActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.IndexVideoInterrogation;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城订单详情
 * 
 */
public class MallOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initViews; onResume, onBackPressed and the cancel reply all use it, so they rely on
     * initViews having run.
     */
    private HJWebView webView;

    private ImageView titleRightImage;// 右上角图标
    /**
     * Lets onResume skip the reload on the first resume, when initViews has just started the
     * initial load.
     */
    private boolean firstResume = true;// 是否第一次onResume

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place if the base class
        // looks up views there.
        setContentView(R.layout.activity_mallorder_detail);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleRightImage = (ImageView) findViewById(R.id.iv_title_bar_right);
        titleRightImage.setImageResource(R.drawable.ico_huishouye);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(this);

        // May be null if the starter passed no "url" extra; it is handed straight to
        // loadUrlWithParams.
        String url = this.getIntent().getStringExtra("url");

        webView = (HJWebView) findViewById(R.id.wv_mallorder_web);
        webView.loadUrlWithParams(url, true, null);
        // 禁止下拉刷新
        webView.setEnabledRefresh(false);
        setupWebView(webView);
    }

    /**
     * 配置WebView
     * 
     * @param webView
     */
    private void setupWebView(HJWebView webView) {
        webView.setWebViewClient(new HJWebViewClient(this, webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts as true, so links the base client already handled are consumed, and so is
                // every sjkb link, even one whose host matches no branch; only non-sjkb links the
                // base client declined fall through to the WebView.
                boolean handled = true;
                // 先检查是否由默认处理
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    LogController.logMessage("shouldOverrideUrlLoading " + url);

                    Uri productURI = Uri.parse(url);
                    if ("sjkb".equals(productURI.getScheme())) {
                        if ("topay".equals(productURI.getHost())) {
                            // 去支付
                            Intent ms = new Intent(MallOrderDetailActivity.this, ToPay4ProductActivity.class);
                            // Query names change on the way: productName becomes orderName and
                            // money becomes orderAmount; a missing parameter gives a null extra.
                            ms.putExtra("bizId", productURI.getQueryParameter("bizId"));
                            ms.putExtra("bizType", productURI.getQueryParameter("bizType"));
                            ms.putExtra("orderId", productURI.getQueryParameter("orderId"));
                            ms.putExtra("productId", productURI.getQueryParameter("productId"));
                            ms.putExtra("orderName", productURI.getQueryParameter("productName"));
                            ms.putExtra("orderAmount", productURI.getQueryParameter("money"));
                            startActivity(ms);
                        } else if ("cancelOrder".equals(productURI.getHost())) { // 取消订单
                            String orderId = productURI.getQueryParameter("orderId");
                            // Only asks for confirmation here; the server request is sent from the
                            // dialog's positive button.
                            confirmCancelOrder(orderId);
                        } else if ("medicine".equals(productURI.getHost())) {
                            // 打开在线咨询
                            openConsultation();
                        } else if ("serverSupportDoctor".equals(productURI.getHost())) {
                            // 打开专家列表
                            String productId = productURI.getQueryParameter("productId");
                            String serverId = productURI.getQueryParameter("serverId");
                            Intent showExpertListIntent = new Intent(MallOrderDetailActivity.this,
                                    ExpertListActivity.class);

                            showExpertListIntent.putExtra("productId", productId);
                            showExpertListIntent.putExtra("serverId", serverId);
                            startActivity(showExpertListIntent);
                        } else if ("serverSupportTeam".equals(productURI.getHost())) {
                            // 打开团队列表
                            String productId = productURI.getQueryParameter("productId");
                            String serverId = productURI.getQueryParameter("serverId");
                            Intent showTeamListIntent = new Intent(MallOrderDetailActivity.this, TeamListActivity.class);

                            showTeamListIntent.putExtra("productId", productId);
                            showTeamListIntent.putExtra("serverId", serverId);
                            startActivity(showTeamListIntent);
                        } else if ("refundDetail".equals(productURI.getHost())) { // 退款详情
                            String refundId = productURI.getQueryParameter("refundId");
                            Intent refundDetailIntent = new Intent(MallOrderDetailActivity.this,
                                    RefundDetailActivity.class);
                            refundDetailIntent.putExtra("refundId", refundId);
                            startActivity(refundDetailIntent);
                        }
                    } else {
                        handled = false;
                    }
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // A missing title becomes an empty string, so setTitleText never receives null.
                if (title == null) {
                    title = "";
                }
                super.onPageFinished(view, url);
                setTitleText(title);
            }
        });
        webView.setWebChromeClient(new HJWebChromeClient(this, webView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Sets the title as soon as the document reports it; onPageFinished sets it again
                // from view.getTitle().
                setTitleText(title);
            }
        });
    }

    /**
     * 取消订单
     * 
     * @param orderId
     */
    private void cancelOrder(String orderId) {
        // Posts the order id to the cancel endpoint with a loading indicator. Only a reply whose
        // parsed result is true reloads the page so the order shows its new state; a failed reply
        // leaves the page as it was.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        sendLegacyRequestWithLoading("/api/order/cancelOrder", params, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String data) {
                BaseRequest parser = new BaseRequest();
                if (parser.parseResponse(data).result) {
                    webView.reload();
                }
            }
        }, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows initViews, which already started the load. Later resumes, for
        // example after returning from the payment or refund screen, reload so the order's status
        // is current.
        if (firstResume) {
            firstResume = false;
        } else {
            webView.reload();
        }
    }

    /**
     * 打开在线问诊
     */
    private void openConsultation() {
        // Waits for HelpWordsLoader's data. When either the data or its video-interrogation entry
        // is null nothing opens; otherwise ApplyServiceActivity starts with that entry's title and
        // the fixed code 3012.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService data) {
                if (data != null) {
                    IndexVideoInterrogation doc = data.getIndexVideoInterrogation();
                    if (doc != null) {
                        ApplyServiceActivity.startFromActivity(MallOrderDetailActivity.this,
                                doc.getTitle(),
                                3012, null, null);
                    }
                }
            }
        });
    }

    /**
     * 弹出取消订单确认框
     * 
     * @param orderId
     */
    private void confirmCancelOrder(final String orderId) {
        // Confirm runs cancelOrder with the captured order id; the other button only dismisses the
        // dialog, so nothing is sent.
        AlertDialog.Builder adb = new AlertDialog.Builder(this)
                .setTitle("确认取消订单?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(orderId);
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        adb.create().show();
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.iv_title_bar_right:
            Intent intent = new Intent(this, MainDrawerActivity.class);
            // CLEAR_TOP returns to an existing main drawer screen by removing the activities above
            // it, and finish closes this one as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        String url = webView.getRealWebview().getUrl();
        // The web history is consulted only once a URL has loaded; with no URL, handled stays
        // false and the activity-level rules below decide.
        if (!TextUtils.isEmpty(url)) {
            handled = webView.goBack();
        }
        if (!handled) {
            // 通知直接跳转来的，判断通过标志，是不是回首页
            int flag = this.getIntent().getIntExtra("from", 0);
            // A "from" value of 1 sends the user to the main drawer screen, like the title-bar
            // home icon; any other value, including the default 0 when the extra is absent, uses
            // the normal back behaviour.
            if (1 == flag) {
                onClick(titleRightImage);
            } else {
                super.onBackPressed();
            }
        }
    }
}
