/*
 * Shows one medicine in a web view with two tabs, medication information (tab 0) and medicine
 * details (tab 1), each loaded from a server-configured base URL with the goods id appended. The
 * id arrives as the "id" extra put by start or startForResult. On every onResume, HelpWordsLoader
 * supplies the two base URLs and the share switch, and its callback then loads the current tab.
 * Page scripts can call back through the "Android" object to change tab or replace the goods id.
 * Tapping share fetches the medicine's share data and hands it to ShareUtil, which reports the
 * outcome through toasts.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.data.MedicalInfo;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 药品详情
 */
@Deprecated
public class GoodsDetailActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Appended to whichever tab URL is loaded; replaced when a page calls jumpToMedicineInfo, so
     * later loads and shares use the new id.
     */
    private String goodsId; // ID
    /**
     * Stays empty until HelpWordsLoader reports; while it is empty, switchTab ignores requests for
     * this tab.
     */
    private String medicineInfoUrl = "";// 用药信息url
    private String medicineDetailsUrl = "";// 药品详情url
    /**
     * Changed only after a tab's URL is actually loaded, so the onResume reload repeats the last
     * tab that really loaded.
     */
    private int currentTab = 0; // 当前显示的tab信息，0用药信息，1药品详情

    private HJWebView webView;

    // 头部信息
    private ImageView shareButton; // 分享图标

    // tab
    private TextView infoTab, detailTab;
    private ImageView infoIndicator, detailIndicator;

    /**
     * Start a new activity with specific goods id.
     *
     * @param context Current context
     * @param id      goods id
     */
    public static void start(Context context, @NonNull String id) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Start a new activity with specific goods id.
     *
     * @param activity    Current activity
     * @param id          goods id
     * @param requestCode The request code
     */
    public static void startForResult(Activity activity, @NonNull String id,
            int requestCode) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_goods_detail);
        // No page is loaded here: loading waits until the URLs arrive from the loader started in
        // onResume.
        super.onCreate(savedInstanceState);

        goodsId = getIntent().getStringExtra("id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen refetches the URLs and reloads the
        // current tab.
        refreshShareVisibility();
    }

    private void refreshShareVisibility() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {

                // The URLs are stored before switchTab runs, because switchTab checks them and
                // skips a tab whose URL is empty.
                medicineInfoUrl = service.getMedicineInfoUrl();
                medicineDetailsUrl = service.getMedicineDetailsUrl();
                switchTab(currentTab);

                // "0" hides the share button and "1" shows it; any other value, or null, leaves
                // the button as it was.
                if ("0".equals(service.getMedicineShareIsOpen())) {
                    shareButton.setVisibility(View.GONE);
                } else if ("1".equals(service.getMedicineShareIsOpen())) {
                    shareButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);

        // 分享
        shareButton = ((ImageView) findViewById(R.id.iv_goods_detail_share));
        shareButton.setOnClickListener(this);

        // tab
        infoTab = ViewUtils.findView(this, R.id.tv_goods_detail_info);
        detailTab = ViewUtils.findView(this, R.id.tv_goods_detail_detail);
        infoIndicator = ViewUtils
                .findView(this, R.id.tv_goods_detail_info_indicator);
        detailIndicator = ViewUtils.findView(this,
                R.id.tv_goods_detail_detail_indicator);

        webView = ViewUtils.findView(this, R.id.webview);
        // Registered before any URL is loaded, so the first page can already reach GoodsDetailJS
        // under the name "Android".
        webView.addJavascriptInterface(new GoodsDetailJS(this, webView),
                "Android");

        infoTab.setOnClickListener(this);
        detailTab.setOnClickListener(this);
    }

    /**
     * 切换显示tab
     *
     * @param index 0用药信息，1药品详情
     */
    private void switchTab(int index) {
        // A tab whose URL is still empty is ignored: nothing loads, and both the highlight and
        // currentTab stay unchanged. For example, before the loader has answered, tapping either
        // tab does nothing. When a tab loads, it is selected with a global_text_green indicator
        // and the other tab is reset to global.
        if (index == 0) {
            if (!TextUtils.isEmpty(medicineInfoUrl)) {
                loadUrl(medicineInfoUrl + goodsId);
                infoTab.setSelected(true);
                infoIndicator.setImageResource(R.color.global_text_green);
                detailTab.setSelected(false);
                detailIndicator.setImageResource(R.color.global);
                currentTab = index;
            }
        } else if (index == 1) {
            if (!TextUtils.isEmpty(medicineDetailsUrl)) {
                loadUrl(medicineDetailsUrl + goodsId);
                infoTab.setSelected(false);
                infoIndicator.setImageResource(R.color.global);
                detailTab.setSelected(true);
                detailIndicator.setImageResource(R.color.global_text_green);
                currentTab = index;
            }
        }
    }

    private void loadUrl(String url) {
        webView.loadUrlWithParams(url, true, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.tv_goods_detail_info:
                switchTab(0);
                break;
            case R.id.tv_goods_detail_detail:
                switchTab(1);
                break;
            case R.id.iv_goods_detail_share:
                // 获取分享信息
                shareMedicine(goodsId);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the id as "medicineId" behind a loading dialog, which the listener closes itself. A
     * failed result or a null MedicalInfo ends silently once the dialog is closed, with no toast.
     */
    private void shareMedicine(String goodsId) {
        Map<String, Object> p = new HashMap<>();
        p.put("medicineId", goodsId);
        sendLegacyRequestWithLoadingDialog(
                "/api/pharmacy/getMedicalInfo",
                p, new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String json) {
                        dismissLoading();

                        BaseRequest request = new BaseRequest();
                        HttpRequestResponse response = request
                                .parseResponse(json);
                        if (response.result) {
                            MedicalInfo medicalInfo = (MedicalInfo) new BaseRequest()
                                    .parseElement(response.data,
                                            MedicalInfo.class);
                            if (medicalInfo != null) {
                                ShareUtil.share(medicalInfo.getMedicineName(),
                                        medicalInfo.getShareUrl(),
                                        medicalInfo.getShareContent(),
                                        medicalInfo.getMedicineImage(),
                                        createShareListener(), true);
                            }
                        }
                    }
                });

    }

    private PlatformActionListener createShareListener() {
        PlatformActionListener shareListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                // A completion reported by the "ShortMessage" platform gets no success toast;
                // every other platform gets one.
                if (!"ShortMessage".equals(platform.getName())) {
                    // Toasts go through runOnUiThread, so they are shown on the main thread
                    // whichever thread the share callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GoodsDetailActivity.this, "发送成功",
                                    Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(GoodsDetailActivity.this, "发送失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GoodsDetailActivity.this, "取消了发送",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        return shareListener;
    }

    public class GoodsDetailJS extends JavaScriptObject {

        public GoodsDetailJS(Context ctx, HJWebView webView) {
            super(ctx, webView);
        }

        /**
         * 跳转到药品详情页
         */
        @JavascriptInterface
        public void jumpToMedicineDetails() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTab(1);
                }
            });
        }

        /**
         * 跳转到用药信息页
         */
        @JavascriptInterface
        public void jumpToMedicineInfo(final String medicineId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The id is replaced before switchTab(0), so the info URL is built with the
                    // new id. If medicineInfoUrl is still empty, the id changes but nothing
                    // reloads.
                    goodsId = medicineId;
                    switchTab(0);
                }
            });
        }
    }

}
