/*
 * Hosts the mall in a WebView opened from the "url" extra and turns sjkb-scheme links into native
 * actions: buying a product, online consultation, calling customer service, expert or team lists,
 * and sharing. Buying needs a login; when the user is not logged in, the product link is stored,
 * and onResume starts the purchase once login has happened. onResume also reloads the page
 * whenever the login state differs from the one last seen, so the mall reflects the current user.
 * The payment screen is started for a result, and a returned order detail address opens
 * MallOrderDetailActivity.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.ToPay4ProductActivity;
import com.rendaro.nethospital.activity.team.TeamListActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.IndexVideoInterrogation;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.util.HashMap;

/**
 * 商城主页
 */
public class VipMallDetailActivity extends BaseActivity {
    /**
     * 待购商品URI；用户未登录时，等到登录后继续购买
     */
    private Uri pendingProductUri;
    /**
     * Set when a product link arrives while logged out, and cleared once onResume starts the
     * pending purchase.
     */
    @Deprecated
    private boolean pendingProductOpen;
    /**
     * Login state last seen by this screen, recorded in onCreate and updated by onResume when a
     * reload is triggered.
     */
    private boolean loggedIn;
    private HJWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_mall_detail);
        super.onCreate(savedInstanceState);
        // Captures the starting login state for the comparison in onResume.
        loggedIn = MyApplication.checkLogin(false);
    }

    @Override
    protected void initViews() {
        String url = this.getIntent().getStringExtra("url");

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.webView = (HJWebView) this.findViewById(R.id.wv_vipmall_webview);
        // 禁止下拉刷新
        this.webView.setEnabledRefresh(false);
        // The clients are installed before loadUrl, so the first page already has its title and
        // link handling in place.
        this.setupWebView(this.webView);
        this.webView.loadUrl(url);
    }

    /**
     * 配置WebView
     * 
     * @param webView
     */
    private void setupWebView(HJWebView webView) {
        webView.setWebViewClient(new HJWebViewClient(this, webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Starts false and becomes true when the base client handles the link or the
                // scheme is sjkb. Every sjkb link is consumed even if its host matches no branch,
                // while other links load normally.
                boolean handled = false;
                LogController.logMessage("shouldOverrideUrlLoading " + url);

                // 先检查是否由默认处理
                if (super.shouldOverrideUrlLoading(view, url)) {
                    handled = true;
                } else {
                    Uri productURI = Uri.parse(url);
                    if ("sjkb".equals(productURI.getScheme())) {
                        // 购买某商品
                        if ("products".equals(productURI.getHost())) {
                            // Stored before the login check, so onResume can start the purchase
                            // later with this same link.
                            VipMallDetailActivity.this.pendingProductUri = productURI;
                            // When this check returns false, only the pending flag is set and the
                            // purchase waits for onResume.
                            if (MyApplication.checkLogin(true)) {
                                VipMallDetailActivity.this.toPayProduct(productURI);
                            } else {
                                VipMallDetailActivity.this.pendingProductOpen = true;
                            }
                        } else if ("medicine".equals(productURI.getHost())) {
                            // 打开在线咨询
                            openConsultation();
                        } else if ("tel".equals(productURI.getHost())) {
                            // 调用电话拨打
                            String telNo = productURI.getQueryParameter("no");
                            callCustomerService(telNo);
                        } else if ("serverSupportDoctor".equals(productURI.getHost())) {
                            // 打开专家列表
                            String productId = productURI.getQueryParameter("productId");
                            String serverId = productURI.getQueryParameter("serverId");
                            Intent showExpertListIntent = new Intent(VipMallDetailActivity.this,
                                    ExpertListActivity.class);

                            showExpertListIntent.putExtra("productId", productId);
                            showExpertListIntent.putExtra("serverId", serverId);
                            startActivity(showExpertListIntent);
                        } else if ("serverSupportTeam".equals(productURI.getHost())) {
                            // 打开团队列表
                            String productId = productURI.getQueryParameter("productId");
                            String serverId = productURI.getQueryParameter("serverId");
                            Intent showTeamListIntent = new Intent(VipMallDetailActivity.this, TeamListActivity.class);

                            showTeamListIntent.putExtra("productId", productId);
                            showTeamListIntent.putExtra("serverId", serverId);
                            startActivity(showTeamListIntent);
                        } else if ("share".equals(productURI.getHost())) {
                            // 调用分享
                            ShareUtil.share(productURI.getQueryParameter("shareTitle"), productURI
                                    .getQueryParameter("shareUrl"), productURI.getQueryParameter("summary"), productURI
                                    .getQueryParameter("productImage"), VipMallDetailActivity.this.createShareListener(),
                                    false);
                        }
                        handled = true;
                    }
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                super.onPageFinished(view, url);
                VipMallDetailActivity.this.setTitleText(title);
            }
        });
        webView.setWebChromeClient(new HJWebChromeClient(this, webView) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                VipMallDetailActivity.this.setTitleText(title);
            }
        });
    }

    /**
     * 呼叫客服电话
     * 
     * @param telNo
     */
    private void callCustomerService(final String telNo) {
        // One helper shows the dialog and both buttons dismiss through it, so it is held in a
        // final local that the listeners capture.
        final DialogHelper dialog = new DialogHelper();
        dialog.showTitledConfirmDialog(this, "确定拨打客服电话？", "服务时间：周一至周五\t9:00-18:00", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismissAllDialogs();
                        // ACTION_DIAL opens the dialer with the number filled in, so the user sees
                        // it and places the call there.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismissAllDialogs();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending purchase wins over the login comparison: if the user logged in while away,
        // payment opens and the flag clears, and loggedIn is left unchanged in that branch.
        if (this.pendingProductOpen && MyApplication.checkLogin(false)) {
            this.toPayProduct(this.pendingProductUri);
            this.pendingProductOpen = false;
        } else {
            boolean loggedNow = MyApplication.checkLogin(false);
            // Reloads only on a change, for example false at creation and then true after logging
            // in elsewhere, so an ordinary return to the screen keeps the page as it is.
            if (this.loggedIn != loggedNow) {
                this.webView.reload();
                this.loggedIn = loggedNow;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 支付页返回订单详情地址时，打开订单详情
        if (1012 == requestCode && data != null) {
            String tempOrderDetailUrl = data.getStringExtra("orderDetailUrl");
            // Only a non-empty address opens the order detail screen; otherwise the user stays on
            // the mall page.
            if (!TextUtils.isEmpty(tempOrderDetailUrl)) {
                Intent modifyOrderIntent = new Intent(this, MallOrderDetailActivity.class);
                modifyOrderIntent.putExtra("url", tempOrderDetailUrl);
                startActivity(modifyOrderIntent);
            }
        }
    }

    /**
     * 打开在线问诊
     */
    private void openConsultation() {
        // Nothing opens when the loaded data or its video-interrogation entry is null; otherwise
        // ApplyServiceActivity starts with that entry's title and the code 3012.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {

            @Override
            public void whenHelpWordsGeted(DailPurchasingService data) {
                if (data != null) {
                    IndexVideoInterrogation doc = data.getIndexVideoInterrogation();
                    if (doc != null) {
                        ApplyServiceActivity.startFromActivity(VipMallDetailActivity.this,
                                doc.getTitle(),
                                3012, null, null);
                    }
                }
            }
        });
    }

    /**
     * Builds the payment request from the product link's query: productsId becomes productId and
     * salePrice becomes orderAmount, with the business type fixed to "14". Missing parameters
     * become null extras, and request code 1012 ties the reply to onActivityResult.
     */
    private void toPayProduct(Uri productURI) {
        Intent ms = new Intent(this, ToPay4ProductActivity.class);
        ms.putExtra("bizType", "14");
        ms.putExtra("productId", productURI.getQueryParameter("productsId"));
        ms.putExtra("productNum", productURI.getQueryParameter("productNum"));
        ms.putExtra("orderName", productURI.getQueryParameter("productName"));
        ms.putExtra("orderAmount", productURI.getQueryParameter("salePrice"));
        this.startActivityForResult(ms, 1012);
    }

    /**
     * 创建分享回调监听器
     * 
     * @return
     */
    private PlatformActionListener createShareListener() {
        // Each callback posts its Toast with runOnUiThread, so the message is shown on the UI
        // thread whichever thread delivers the callback.
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // No success message is shown when the platform's name is ShortMessage; every
                // other platform gets one.
                if (!"ShortMessage".equals(platform.getName())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VipMallDetailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VipMallDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VipMallDetailActivity.this, "取消了发送", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The system back key and the title-bar arrow both come here; web history is used first,
        // and the activity closes only when goBack reports it did not handle the step.
        boolean handled = this.webView.goBack();
        if (!handled) {
            super.onBackPressed();
        }
    }
}
