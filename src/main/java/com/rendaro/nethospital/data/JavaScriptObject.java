/*
 * Connects JavaScript in a hosted WebView page to native screens, sharing, payment, the clipboard,
 * session data and analytics. A page calls the public @JavascriptInterface methods, which Android
 * runs on a WebView background thread. Most of these methods therefore post their work to the
 * main-thread handler before they touch activities, dialogs or the WebView. The WebView is held
 * weakly, and each call finds the current activity through getActivity, which tries the WebView's
 * headless fragment first, so every path allows for either one being gone. Payment screens are
 * launched through that headless fragment with request code 117, and page closes go through an
 * optional FinishListener or, without one, the WebView's activity.
 */
package com.rendaro.nethospital.data;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.UrlBuilder;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.ArticleInfoActivity;
import com.rendaro.nethospital.activity.BuyMedicineActivity;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.EvaluateDialogActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.NewsListActivity;
import com.rendaro.nethospital.activity.RecordActivity;
import com.rendaro.nethospital.activity.ToPay4ProductActivity;
import com.rendaro.nethospital.activity.ToPayActivity;
import com.rendaro.nethospital.activity.VideoPatientDetailActivity;
import com.rendaro.nethospital.activity.drugstore.DrugStoreActivity;
import com.rendaro.nethospital.activity.drugstore.SearchDrugListActivity;
import com.rendaro.nethospital.activity.drugstore.ShoppingCartActivity;
import com.rendaro.nethospital.activity.drugstore.ShoppingCartGoodsListActivity;
import com.rendaro.nethospital.activity.drugstore.ShoppingCartOrderActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.activity.myinfo.UserChangePwdActivity;
import com.rendaro.nethospital.activity.myinfo.UserLogonActivity;
import com.rendaro.nethospital.activity.myinfo.WalletWithdrawActivity;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.activity.team.FindTeamActivity;
import com.rendaro.nethospital.activity.team.TeamDetailsActivity;
import com.rendaro.nethospital.activity.team.TeamListActivity;
import com.rendaro.nethospital.activity.vipmall.ExpertListActivity;
import com.rendaro.nethospital.activity.vipmall.VipMallActivity;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.fragment.WebviewHeadlessFragment;
import com.rendaro.nethospital.helper.CouponShareHelper;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PayHelper;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.ShareImageSaver;
import com.rendaro.nethospital.model.Goods;
import com.rendaro.nethospital.model.ShareMessage;
import com.rendaro.nethospital.model.ShoppingCartItem;
import com.rendaro.nethospital.model.SickLeaveAddressInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ShareUtil;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5js调用接口
 */
public class JavaScriptObject {

    /**
     * String keys for the type argument of startActivity, whose switch maps each key to a screen.
     * CONTACT_CEO and DOCTOR_DETAIL both lead to the same doctor detail page.
     */
    public static final String USER_CENTER = "userCenter";
    public static final String MEMBER_SHOP = "memberShop";
    public static final String MEMBER_SHOP_DETAIL = "memberShopDetail";
    public static final String SEARCH_EXPERT = "searchExpert";
    public static final String ARTICLE_LIST = "articleList";
    public static final String ARTICLE_DETAIL = "articleDetail";
    public static final String CHANGE_PASSWORD = "changePassword";
    public static final String NTERROGATION_DETAIL = "interrogationDetail";
    public static final String VIDEO_INTERROGATION_DETAIL = "videoInterrogationDetail";
    public static final String DOCTOR_DETAIL = "doctorDetail";
    public static final String CONTACT_CEO = "contactCEO";
    public static final String RAPID_CONSULT = "rapidConsult";
    public static final String MEDICINE_DETAIL = "medicineDetail";
    public static final String MAIMIAO_STORE = "toMaimiaoStore";
    public static final String VIDEO_INTERROGATION_LIST = "videoInterrogationList";
    public static final String SPECIAL_PAGE = "specialPage";
    public static final String SERARCH_TEAM = "searchTeam";
    public static final String TEAMDETAIL = "expertTeamDetail";

    /**
     * Bound to the main looper, so Runnables posted here run on the UI thread. Bridge methods are
     * invoked on a WebView background thread and use this handler whenever they need views,
     * dialogs or activities.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Context through which most screens are started. Unlike the WebView, it is held strongly for
     * the lifetime of this object.
     */
    private final Context mContext;
    /**
     * Weak reference to the hosting WebView, so this bridge object does not keep the view alive.
     * Every use reads it again and returns early or falls back when it has been cleared.
     */
    private final WeakReference<HJWebView> hjWebViewRef;

    /**
     * Optional hook that replaces the default page close in finishActivity. It is set through
     * setFinishListener.
     */
    private FinishListener finishListener;
    /**
     * Receiver for the login broadcast during a topic share. It is created on first registration,
     * and the same instance is reused after that.
     */
    private LoginBroadcastReceiver loginReceiver;

    /**
     * Dispatches web_Action type strings on the UI thread, using the outer bridge's WebView,
     * context and finishActivity. An empty or unknown type does nothing.
     */
    @UiThread
    private class WebActionParser {

        /**
         * The only type strings parse understands. Any other value, including the keys accepted by
         * startActivity, is ignored.
         */
        private static final String TYPE_HOME_PAGE_TAB = "homePageTab";
        private static final String TYPE_HOME_PAGE_CONSULT = "homePageConsult";

        private final String type;
        private final String value;

        @UiThread
        WebActionParser(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @UiThread
        void parse() {
            // Returns before the switch because switching on a null String throws a
            // NullPointerException.
            if (TextUtils.isEmpty(type)) return;
            switch (type) {
                case TYPE_HOME_PAGE_TAB:
                    parseTypeHomePageTab();
                    break;
                case TYPE_HOME_PAGE_CONSULT:
                    parseTypeHomePageConsult();
                    break;
            }
        }

        /**
         * Switches the main screen to the tab named by value. If the current activity is a live
         * MainDrawerActivity, the tab opens in place. Otherwise the main screen is relaunched with
         * jumpType mall and targetTab set to the name, and the current page is closed.
         */
        private void parseTypeHomePageTab() {
            final String tabName = value;
            // When getActivity finds nothing, the WebView's activity is read directly. The
            // isFinishing check below still rejects an activity that is closing.
            Activity activity = getActivity();
            if (activity == null) {
                HJWebView hjWebView = hjWebViewRef.get();
                if (hjWebView != null) {
                    activity = hjWebView.getActivity();
                }
            }
            // Example: a page shown inside the main drawer sends homePageTab with a tab name, and
            // the drawer changes tab without finishing anything. The same call from a separate web
            // page relaunches the drawer and closes that page.
            if (activity != null && activity instanceof MainDrawerActivity && !activity.isFinishing()) {
                MainDrawerActivity drawerActivity = (MainDrawerActivity) activity;
                drawerActivity.openMallTab(tabName);
            } else {
                Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                // MainDrawerActivity in the task instead of stacking another copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("jumpType", "mall");
                intent.putExtra("targetTab", tabName);
                mContext.startActivity(intent);
                finishActivity();
            }
        }

        /**
         * Returns to the main screen with jumpType consult, then closes the current page through
         * finishActivity.
         */
        private void parseTypeHomePageConsult() {
            Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("jumpType", "consult");
            mContext.startActivity(intent);
            finishActivity();
        }
    }

    /**
     * Single-argument form for pages that pass only a type. It forwards a null value, which the
     * homePageConsult branch ignores and the homePageTab branch passes on as the tab name.
     */
    @JavascriptInterface
    public void web_Action(String type) {
        web_Action(type, null);
    }

    /**
     * 根据类型进入相应页面
     * @param type
     * @param value
     */
    @JavascriptInterface
    public void web_Action(final String type, final String value) {
        // Logs the pair, then runs a WebActionParser on the UI thread, because both branches
        // inspect or start activities. The JavaScript call returns before the parsing happens.
        LogUtil.logWarning("type:" + type + " value:" + value);
        handler.post(new Runnable() {
            @Override
            public void run() {
                new WebActionParser(type, value).parse();
            }
        });
    }

    /**
     * 进入登录页面
     */
    @JavascriptInterface
    public void login() {
        // Opens the login screen at once from the bridge thread, with no check on whether a user
        // is already signed in.
        Intent intent = new Intent(MyApplication.getAppContext(), UserLogonActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void login(final String urlInfo) {
        // Runs MyApplication.doAfterLogin on the UI thread. When its callback reports a login,
        // urlInfo is read as JSON, and a non-empty targetUrl string opens in a
        // CommonWebviewActivity. Example: {"targetUrl":"page.html"} opens that page after login. A
        // missing key, a null parse result or a failed login opens nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.doAfterLogin(new LoginCallback2() {
                    @Override
                    public void whenLoginBack(boolean isLogin) {
                        if (isLogin) {
                            BaseRequest baseRequest = new BaseRequest();
                            JsonObject jsonObject = baseRequest.parseJson(urlInfo, JsonObject.class);
                            if (jsonObject != null && jsonObject.has("targetUrl")) {
                                String url = baseRequest.parseElement(jsonObject.get("targetUrl"), String.class);
                                if (!TextUtils.isEmpty(url)) CommonWebviewActivity.start(mContext, url);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 进入疾病资讯详情页
     * @param id
     */
    @JavascriptInterface
    public void showIllnessNewsDetail(String id) {
        // Same target and extra as articleDetail: ArticleInfoActivity with articleId set to id,
        // started at once from the bridge thread.
        Intent intent = new Intent(MyApplication.getAppContext(),
                ArticleInfoActivity.class);
        intent.putExtra("articleId", id);
        mContext.startActivity(intent);
    }

    /**
     * 按疾病标签查询药品
     * @param tagId
     * @param tagName
     */
    @Deprecated
    @JavascriptInterface
    public void searchMadicineWithIllness(String tagId, String tagName) {
        // Opens the drug search list filtered by tag, with origin code 101 and tagName as the
        // screen title.
        Intent intent = new Intent(MyApplication.getAppContext(), SearchDrugListActivity.class);
        intent.putExtra("from", 101);
        intent.putExtra("tagId", tagId);
        intent.putExtra("title", tagName);
        mContext.startActivity(intent);
    }

    /**
     * 进入订单的药品列表
     */
    @Deprecated
    @JavascriptInterface
    public void showGoodsList(String orderId) {
        // Delegates to ShoppingCartGoodsListActivity with the order id. There is no login check
        // and no change of thread.
        ShoppingCartGoodsListActivity.startByOrder(mContext, orderId);
    }

    /**
     * 返回上一页，无法返回时关闭当前页面
     */
    @JavascriptInterface
    public void goBack() {
        // On the UI thread, moves the WebView back one history entry. When HJWebView.goBack
        // returns false there is nothing to go back to, so the owning activity is finished
        // instead. A cleared WebView or a finishing activity makes the call do nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HJWebView hjWebView = hjWebViewRef.get();
                if (hjWebView == null) return;
                Activity activity = hjWebView.getActivity();
                if (activity == null || activity.isFinishing()) return;
                if (!hjWebView.goBack()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 去支付页面
     * @param orderId 订单id
     * @param bizType 业务类型
     */
    @JavascriptInterface
    public void gotoPay(final String orderId, final String bizType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The host is marked paused before the headless fragment is checked, so a
                // CommonWebviewActivity host is paused even when the payment screen cannot be
                // launched.
                Activity activity = getActivity();
                if (activity != null && activity instanceof CommonWebviewActivity) {
                    CommonWebviewActivity commonWebviewActivity = (CommonWebviewActivity) activity;
                    commonWebviewActivity.setPaused(true);
                }
                WebviewHeadlessFragment headlessFragment = getHeadlessFragment();
                if (activity == null || headlessFragment == null) return;

                Intent intent = new Intent(MyApplication.getAppContext(), ToPayActivity.class);
                intent.putExtra("bizType", bizType);
                intent.putExtra("orderId", orderId);
                // Launching through the headless fragment sends the ToPayActivity result back to
                // that fragment. Every pay launch in this class uses request code 117.
                headlessFragment.startActivityForResult(intent, 117);
            }
        });
    }

    /**
     * Replaces any earlier listener. Passing null brings back the default of finishing the
     * WebView's activity.
     */
    public void setFinishListener(FinishListener finishListener){
        this.finishListener = finishListener;
    }

    @JavascriptInterface
    public void startActivity(final String type, final String value) {
        // Sends a page-supplied type key to a screen, passing value where the target needs an id,
        // URL or phone number. It runs on the calling bridge thread, and branches that need the UI
        // thread, such as doctorDetail and toDiagnosis, post their own work. An empty type returns
        // early because a switch on a null String throws, and an unknown type does nothing.
        if (TextUtils.isEmpty(type)) return;

        switch (type) {
            // CONTACT_CEO falls through to DOCTOR_DETAIL, so both open the doctor detail page for
            // the id in value.
            case CONTACT_CEO:
            case DOCTOR_DETAIL:
                doctorDetail(value);
                break;
            case SEARCH_EXPERT:
                startActivityForFindDoctor();
                break;
            case SERARCH_TEAM:
                startActivityForFindDoctorTeam();
                break;
            case MEMBER_SHOP:
                startActivityForVIPMall();
                break;
            case MEMBER_SHOP_DETAIL:
                startActivityForVIPMallDetail(value);
                break;
            case USER_CENTER:
                startActivityForVIPMallCenter();
                break;
            // ARTICLE_LIST goes to startActivityForMainDrawer, which opens the main screen on its
            // article list rather than a separate list screen.
            case ARTICLE_LIST:
                startActivityForMainDrawer();
                break;
            case ARTICLE_DETAIL:
                articleDetail(value);
                break;
            case CHANGE_PASSWORD:
                startActivityForChangePassword(value);
                break;
            case VIDEO_INTERROGATION_LIST:
                startActivityForInterrogationRecord();
                break;
            case NTERROGATION_DETAIL:
                startActivityForInterrogationDetail(value);
                break;
            case VIDEO_INTERROGATION_DETAIL:
                startActivityForVideoInterrogationDetail(value);
                break;
            case SPECIAL_PAGE:
                startActivityForWebview(value);
                break;
            case TEAMDETAIL:
                startActivityForTeamDetail(value);
                break;
            // RAPID_CONSULT and MAIMIAO_STORE ignore value. MAIMIAO_STORE also closes the current
            // page through gobackHomePage.
            case RAPID_CONSULT:
                toDiagnosis();
                break;
            case MAIMIAO_STORE:
                gobackHomePage();
                break;
            case MEDICINE_DETAIL:
                medicineDetail(value);
                break;

        }
    }


    /**
     * 进购物车页面
     */
    @Deprecated
    @JavascriptInterface
    public void shoppingCar() {
        // Opens the cart screen with no login check and no change of thread.
        ShoppingCartActivity.start(mContext);
    }

    /**
     * 进快速诊断页面
     */
    @JavascriptInterface
    public void toDiagnosis() {
        // Runs in three hops. The UI-thread post runs doAfterLogin; a successful callback posts
        // again and loads the help words; the words callback starts ApplyServiceActivity with
        // origin code 3012. The title comes from the index video-interrogation entry and stays
        // empty when no words were loaded. A failed login ends the chain.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.doAfterLogin(new LoginCallback2() {
                    @Override
                    public void whenLoginBack(boolean isLogin) {
                        if (isLogin) {
                            // Posted again so the help words loader starts on the UI thread,
                            // whatever thread the login callback runs on.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                                        @Override
                                        public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                                            String title = "";
                                            if (dailPurchasingService != null) {
                                                title = dailPurchasingService.getIndexVideoInterrogation().getTitle();
                                            }
                                            // Uses the same origin code 3012 as the medicine
                                            // variant below, with the last two arguments passed as
                                            // null.
                                            ApplyServiceActivity.startWithDoctorTeam(
                                                    mContext,
                                                    AppUtils.nullToEmpty(title),
                                                    3012,
                                                    null,
                                                    null);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Medicine-specific variant. checkLogin(true) is evaluated on the calling bridge thread, and
     * only when it returns true are the help words loaded on the UI thread. ApplyServiceActivity
     * then starts for medicineId with origin code 3012 and the video-interrogation title.
     */
    @JavascriptInterface
    public void toDiagnosis(final String medicineId) {

        if (MyApplication.checkLogin(true)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                        @Override
                        public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                            String title = "";
                            if (dailPurchasingService != null) {
                                title = dailPurchasingService.getIndexVideoInterrogation().getTitle();
                            }
                            ApplyServiceActivity.startWithMedicine(
                                    mContext,
                                    AppUtils.nullToEmpty(title),
                                    3012,
                                    medicineId);
                        }
                    });
                }
            });
        }
    }


    /*
     * 在线咨询
     */
    @JavascriptInterface
    public void advisory() {
        // Uses source "0" when the page supplies none.
        advisory("0");
    }

    /*
     * 在线咨询
     */
    @JavascriptInterface
    public void advisory(final String source) {
        // After checkLogin(true) passes, loads the help words on the UI thread and builds the
        // apply-service request from the index interrogation title, origin code 3011 and the
        // page's source string. Both toDiagnosis variants use 3012 instead.
        if (MyApplication.checkLogin(true)) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                        @Override
                        public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                            String title = "";
                            if (dailPurchasingService != null) {
                                title = dailPurchasingService.getIndexInterrogation().getTitle();
                            }
                            ApplyServiceActivity.ApplyServiceBuilder applyServiceBuilder = new ApplyServiceActivity.ApplyServiceBuilder();
                            applyServiceBuilder.setTitle(AppUtils.nullToEmpty(title));
                            applyServiceBuilder.setFrom(3011);
                            applyServiceBuilder.setSource(source);
                            ApplyServiceActivity.startWithBuilder(mContext, applyServiceBuilder);
                        }
                    });
                }
            });
        }
    }

    /**
     * 进入医生详情页面
     * @param doctorId
     */
    @JavascriptInterface
    public void doctorDetail(final String doctorId) {
        // Posts to the UI thread and starts DoctorDetailActivity from the current activity with
        // doctorId. With NEW_TASK and CLEAR_TOP, an existing DoctorDetailActivity in the target
        // task and everything above it are cleared before the new one starts. Nothing happens when
        // getActivity finds no live activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;

                Intent intent = new Intent(activity, DoctorDetailActivity.class);
                intent.putExtra("doctorId", doctorId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 进入找医生页面
     */
    private void startActivityForFindDoctor() {
        // Origin code 2222 is the same one appointExpert sends, so both routes start
        // FindDoctorActivity the same way.
        Intent intent = new Intent(MyApplication.getAppContext(), FindDoctorActivity.class);
        intent.putExtra("from", 2222);
        mContext.startActivity(intent);
    }
    /**
     * 进入找团队页面
     */
    private void startActivityForFindDoctorTeam() {
        // Passes origin code 3017 to FindTeamActivity. Unlike the team detail route, it needs no
        // login.
        Intent intent = new Intent(MyApplication.getAppContext(), FindTeamActivity.class);
        intent.putExtra("from", 3017);

        mContext.startActivity(intent);
    }

    /**
     * 进入会员商城
     */
    @Deprecated
    private void startActivityForVIPMall() {
        // Opens the mall screen with no extras. jumpToMedicalService starts the same screen the
        // same way.
        Intent intent = new Intent(MyApplication.getAppContext(), VipMallActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 进入商品详情
     */
    @Deprecated
    private void startActivityForVIPMallDetail(String url) {
        // Treats value from the page as a full URL and opens it unchanged.
        CommonWebviewActivity.start(mContext, url);
    }

    /**
     * 进入用户中心
     */
    private void startActivityForVIPMallCenter() {
        // On the UI thread, requires checkLogin(true), then loads the help words and opens their
        // member card center URL in a CommonWebviewActivity with the flag set to true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.checkLogin(true)) {
                    HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                        @Override
                        public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                            String url = dailPurchasingService.getMemberCardCenterUrl();
                            CommonWebviewActivity.start(mContext, url, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载文章详情
     * @param id
     */
    @JavascriptInterface
    public void articleDetail(String id) {
        // Opens ArticleInfoActivity at once from the bridge thread with articleId set to id.
        // showIllnessNewsDetail does the same.
        Intent intent = new Intent(MyApplication.getAppContext(),
                ArticleInfoActivity.class);
        intent.putExtra("articleId", id);
        mContext.startActivity(intent);
    }

    /**
     * 修改密码
     */
    private void startActivityForChangePassword(String phone) {
        // The value from startActivity arrives here as the phone number and is passed as the
        // mobile extra. Nothing opens unless checkLogin(true) passes.
        if (MyApplication.checkLogin(true)) {
            Intent intent = new Intent(MyApplication.getAppContext(), UserChangePwdActivity.class);
            intent.putExtra("mobile", phone);
            mContext.startActivity(intent);
        }
    }

    /**
     * 进入问诊记录
     */
    private void startActivityForInterrogationRecord() {
        // Opens the record list only after checkLogin(true) passes.
        if (MyApplication.checkLogin(true)) {
            Intent intent = new Intent(MyApplication.getAppContext(), RecordActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * 咨询详情
     * @param id
     */
    private void startActivityForInterrogationDetail(String id) {
        // Image-text consultation detail, with the id carried as interrogationId. It is gated by
        // checkLogin(true).
        if (MyApplication.checkLogin(true)) {
            Intent intent = new Intent(MyApplication.getAppContext(), NetImageTextInfoActivity.class);
            intent.putExtra("interrogationId", id);
            mContext.startActivity(intent);
        }
    }

    /**
     * 问诊详情
     * @param id
     */
    private void startActivityForVideoInterrogationDetail(String id) {
        // Uses the same interrogationId extra as the image-text detail, but targets the video
        // patient detail screen. Both are gated by checkLogin(true).
        if (MyApplication.checkLogin(true)) {
            Intent intent = new Intent(MyApplication.getAppContext(), VideoPatientDetailActivity.class);
            intent.putExtra("interrogationId", id);
            mContext.startActivity(intent);
        }
    }

    /**
     * 进入首页文章列表
     */
    private void startActivityForMainDrawer() {
        // jumpType articleList tells the main screen to show its article list. Unlike
        // gobackHomePage, no CLEAR_TOP flag is set and the current page stays open.
        Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
        intent.putExtra("jumpType", "articleList");
        mContext.startActivity(intent);
    }

    /**
     * 加载webview
     */
    private void startActivityForWebview(String url) {
        // Opens value as a URL with the two-argument start, the same call the VIP mall detail
        // route uses.
        CommonWebviewActivity.start(mContext, url);
    }

    /**
     * 进入团队详情
     */
    private void startActivityForTeamDetail(String id) {
        // Takes teamId directly from value and requires checkLogin(true).
        if (MyApplication.checkLogin(true)) {
            Intent intent = new Intent(MyApplication.getAppContext(), TeamDetailsActivity.class);
            intent.putExtra("teamId", id);
            mContext.startActivity(intent);
        }
    }

    /**
     * 订单详情
     * @param orderId
     */
    @JavascriptInterface
    public void reviewOrders(final String orderId) {
        // Loads the help words on the UI thread. When they are available, opens the medicine order
        // URL with an orderId parameter added through UrlBuilder.appendParams. When no words were
        // loaded, nothing opens.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                        if (dailPurchasingService != null) {
                            String url = dailPurchasingService.getMedicineOrderUrl();
                            Map<String, String> params = new HashMap<>();
                            params.put("orderId", orderId);
                            url = UrlBuilder.appendParams(url, params);
                            CommonWebviewActivity.start(mContext, url, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * 购买药品
     *
     */
    @JavascriptInterface
    public void doByMedicine(String id, String price, String disId) {
        // Maps the three page arguments, in order, onto the extras emid, orderAmount and
        // prescriptiondisposalId. The price stays a string.
        Intent intent = new Intent(MyApplication.getAppContext(), BuyMedicineActivity.class);
        intent.putExtra("emid", id);
        intent.putExtra("orderAmount", price);
        intent.putExtra("prescriptiondisposalId", disId);
        mContext.startActivity(intent);
    }

    /**
     * 单个专家服务进入专家列表页面
     */
    @JavascriptInterface
    public void jumpToExpertList(String productId, String serverId) {
        // Same target and extras as serverSupportDoctor; only the context used to build the Intent
        // differs.
        Intent intent = new Intent(MyApplication.getAppContext(), ExpertListActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("serverId", serverId);
        mContext.startActivity(intent);
    }

    /**
     * 根据产品服务进入团队列表页面
     * @param productId
     * @param serverId
     */
    @JavascriptInterface
    public void jumpToTeamList(String productId, String serverId) {
        // Same as serverSupportTeam apart from the context used to build the Intent.
        Intent intent = new Intent(MyApplication.getAppContext(), TeamListActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("serverId", serverId);
        mContext.startActivity(intent);
    }

    /**
     * 进入商品详情
     */
    @Deprecated
    @JavascriptInterface
    public void jumpToVipMallDetail(String productId, String from) {
        // productId is used as the URL itself and from is ignored, so a page must pass a full
        // address as the first argument.
        String url = productId;
        CommonWebviewActivity.start(mContext, url);
    }

    @Deprecated
    @JavascriptInterface
    public void jumpToDrugStore() {
        // Opens the drug store with no extras and no login check.
        Intent intent = new Intent(MyApplication.getAppContext(), DrugStoreActivity.class);
        mContext.startActivity(intent);
    }

    @Deprecated
    @JavascriptInterface
    public void jumpToMedicalService() {
        // Starts the same VipMallActivity as the MEMBER_SHOP route.
        Intent intent = new Intent(MyApplication.getAppContext(), VipMallActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 进入处方申请页面
     * @param id
     */
    @JavascriptInterface
    @Deprecated
    public void toTransitionPage(final String id) {
        // Loads the help words on the UI thread and opens the prescription request URL with the
        // flag false. A non-empty id is appended as the mId query parameter through Uri.Builder,
        // which encodes it; an id of 7 adds mId=7 to any query already in the URL. An empty URL
        // opens nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                        String url = dailPurchasingService.getAskForPrescriptionUrl();
                        if (!TextUtils.isEmpty(url)) {
                            if(!TextUtils.isEmpty(id)){
                                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                                uriBuilder.appendQueryParameter("mId", id);
                                url = uriBuilder.build().toString();
                            }
                            CommonWebviewActivity.start(mContext, url, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * 进入合作医院列表
     */
    @JavascriptInterface
    @Deprecated
    public void showCPHospitalList(){
        // Opens the partner hospital list URL from the help words with the flag set to true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                        String url= dailPurchasingService.getCpHospitalListUrl();
                        CommonWebviewActivity.start(mContext, url, true);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void gobackHomePage() {
        // Starts the main screen with jumpType index and CLEAR_TOP, then closes the current page.
        // The start happens on the calling thread while the default close is posted, so the new
        // screen is requested first.
        Intent intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jumpType", "index");
        mContext.startActivity(intent);

        finishActivity();
    }

    /**
     * Closes the current page. A FinishListener, when one is set, is called at once on the calling
     * thread, which for bridge methods is the WebView's background thread. Without one, a
     * UI-thread post finishes the WebView's activity unless the view is gone or the activity is
     * already finishing.
     */
    private void finishActivity() {
        if (finishListener != null) {
            finishListener.doFinish();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HJWebView hjWebView = hjWebViewRef.get();
                    if (hjWebView == null) return;
                    Activity activity = hjWebView.getActivity();
                    if (activity == null || activity.isFinishing()) return;
                    activity.finish();
                }
            });
        }
    }

    /**
     * 直接关闭当前页面
     */
    @JavascriptInterface
    public void payFinish() {
        // Same effect as closeAppWeb; both only go through finishActivity.
        finishActivity();
    }

    /**
     * 跳转到支付
     *
     * @param productId
     * @param orderAmount
     * @param orderName
     * @param orderNum
     * @param medicareCard
     * @param medicareCardUserName
     */
    @JavascriptInterface
    public void buyMedicalServices(String productId, String orderAmount, String orderName, String orderNum, String medicareCard, String medicareCardUserName, String patientId) {
        // Needs a headless fragment attached to an activity, because ToPay4ProductActivity starts
        // from it with request code 117 and returns its result there. The builder gets origin 101
        // and business type 14. The membership card methods use origin 100 with the same business
        // type, and this route sets no waiting-day value.
        WebviewHeadlessFragment headlessFragment = getHeadlessFragment();
        if (headlessFragment == null || headlessFragment.getActivity() == null) return;

        ToPayActivity.ToPayIntentBuilder intentbuilder = new ToPayActivity.ToPayIntentBuilder();
        intentbuilder.setFrom(101);
        intentbuilder.setBizType("14");
        intentbuilder.setProductId(productId);
        intentbuilder.setOrderAmount(orderAmount);
        intentbuilder.setOrderName(orderName);
        intentbuilder.setProductNum(orderNum);
        intentbuilder.setMedicareCardUsername(medicareCardUserName);
        intentbuilder.setMedicareCardNumber(medicareCard);
        intentbuilder.setPatientId(patientId);

        ToPay4ProductActivity.start(headlessFragment, intentbuilder,
                117);
    }

    /**
     * 跳转到支付
     *
     * @param productId
     * @param orderAmount
     * @param orderName
     * @param orderNum
     * @param medicareCard
     * @param medicareCardUserName
     * @param waittingTime
     * @param patientId
     */
    @JavascriptInterface
    @Deprecated
    public void buyMembershipCard(
            String productId,
            String orderAmount,
            String orderName,
            String orderNum,
            String medicareCard,
            String medicareCardUserName,
            String waittingTime,
            String patientId
    ) {
        // The log labels follow the JSON keys of the single-argument overload rather than these
        // parameter names; for example, orderAmount is logged as salePrice and waittingTime as
        // waitingName.
        LogUtil.logWarning(String.format("productId=%s," +
                        " salePrice=%s," +
                        " productName=%s," +
                        " productNum=%s," +
                        " medicareCard=%s," +
                        " name=%s," +
                        " waitingName=%s," +
                        " patientId=%s",
                productId,
                orderAmount,
                orderName,
                orderNum,
                medicareCard,
                medicareCardUserName,
                waittingTime,
                patientId));

        // Identical to buyMedicalServices except for origin 100 and the added waiting-day value.
        WebviewHeadlessFragment headlessFragment = getHeadlessFragment();
        if (headlessFragment == null || headlessFragment.getActivity() == null) return;

        ToPayActivity.ToPayIntentBuilder intentbuilder = new ToPayActivity.ToPayIntentBuilder();
        intentbuilder.setFrom(100);
        intentbuilder.setBizType("14");
        intentbuilder.setProductId(productId);
        intentbuilder.setOrderAmount(orderAmount);
        intentbuilder.setOrderName(orderName);
        intentbuilder.setProductNum(orderNum);
        intentbuilder.setProductWaittingDay(waittingTime);
        intentbuilder.setMedicareCardUsername(medicareCardUserName);
        intentbuilder.setMedicareCardNumber(medicareCard);
        intentbuilder.setPatientId(patientId);

        ToPay4ProductActivity.start(headlessFragment, intentbuilder,
                117);
    }


    /**
     * Single-argument form that takes a JSON object with the keys in BuyMedicareCardInfo, and that
     * also forwards channelName. The fragment is checked before parsing, so a call from a detached
     * page returns silently without reading the JSON.
     */
    @JavascriptInterface
    public void buyMembershipCard(String buyMedicareCardInfo) {

        LogUtil.logWarning("buyMedicareCardInfo=" + buyMedicareCardInfo);

        WebviewHeadlessFragment headlessFragment = getHeadlessFragment();
        if (headlessFragment == null || headlessFragment.getActivity() == null) return;

        BaseRequest baseRequest = new BaseRequest();
        // Key mapping: salePrice becomes the order amount, productName the order name, waitingName
        // the waiting day and name the card holder name.
        BuyMedicareCardInfo request = baseRequest.parseJson(buyMedicareCardInfo, BuyMedicareCardInfo.class);

        // When parseJson returns null, a parameter error toast is shown and nothing starts.
        if (request == null) {
            Toast.makeText(MyApplication.getAppContext(), "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        ToPayActivity.ToPayIntentBuilder intentbuilder = new ToPayActivity.ToPayIntentBuilder();
        intentbuilder.setFrom(100);
        intentbuilder.setBizType("14");
        intentbuilder.setProductId(request.productId);
        intentbuilder.setOrderAmount(request.salePrice);
        intentbuilder.setOrderName(request.productName);
        intentbuilder.setProductNum(request.productNum);
        intentbuilder.setProductWaittingDay(request.waitingName);
        intentbuilder.setMedicareCardUsername(request.name);
        intentbuilder.setMedicareCardNumber(request.medicareCard);
        intentbuilder.setPatientId(request.patientId);
        intentbuilder.setChannelName(request.channelName);

        ToPay4ProductActivity.start(headlessFragment, intentbuilder,
                117);
    }

    /**
     * 获取当前用户的手机号
     */
    @JavascriptInterface
    public String getPhoneNumber(String sessionId) {
        // Returns the stored mobile only when sessionId is non-empty, checkLogin(true) passes and
        // sessionId equals the stored key_sessionId. Example: with session abc stored and a user
        // logged in, a call with abc returns the saved mobile, while a call with xyz or an empty
        // string returns "".
        final SharedPreferences sharedPreferences = PreferenceHelper.getPreferences();
        String lastSessionId = sharedPreferences.getString("key_sessionId", "");
        String mAccount = sharedPreferences.getString("key_user_mobile", "");
        if (!TextUtils.isEmpty(sessionId)) {
            // checkLogin runs before the ids are compared, so any non-empty sessionId triggers the
            // login check even when the ids would not match.
            if (!MyApplication.checkLogin(true) || !sessionId.equals(lastSessionId)) {
                mAccount = "";
            }
        } else {
            mAccount = "";
        }
        return mAccount;
    }

    @JavascriptInterface
    public String getClientSessionId() {
        // Returns the stored key_sessionId. The empty check keeps the value handed to the page a
        // plain string, "" when nothing is stored.
        final SharedPreferences sharedPreferences = PreferenceHelper.getPreferences();
        String lastSessionId = sharedPreferences.getString("key_sessionId", "");
        if (TextUtils.isEmpty(lastSessionId)) {
            lastSessionId = "";
        }
        return lastSessionId;
    }

    /**
     * 药品详情
     *
     * @param medicalServiceId
     */
    @JavascriptInterface
    public void medicineDetail(final String medicalServiceId) {
        // On the UI thread, opens the medicine info URL with medicalServiceId joined directly onto
        // its end, with no separator or encoding. The base URL from the help words must therefore
        // already end where the id belongs. Nothing opens when no words were loaded.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                        if (dailPurchasingService != null) {
                            String url = dailPurchasingService.getMedicineInfoNewUrl() + medicalServiceId;
                            CommonWebviewActivity.start(mContext, url, true);
                        }
                    }

                });
            }
        });
    }
    /**
     *加入会员
     */
    @JavascriptInterface
    public void joinMember() {
        // Captures the activity on the calling thread at call time and hands it to the overload. A
        // null capture makes the later callback return without starting anything.
        Activity activity = getActivity();
        joinMember(activity);
    }

    /**
     * Also callable from native code with an explicit activity. On the UI thread it loads the help
     * words and opens CommonReactActivity. When there is exactly one member product it opens that
     * product's detail page with its productId; otherwise it opens the general join page.
     */
    public void joinMember(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                        // Checked inside the callback, after loading, so an activity that began
                        // closing in the meantime is not used.
                        if (activity == null || activity.isFinishing()) return;

                        Intent intent = new Intent(activity, CommonReactActivity.class);
                        if (dailPurchasingService.isOnlyOneMemberProduct()) {
                            intent.putExtra("productId", dailPurchasingService.getMemberProductId());
                            intent.putExtra("type", "memberDetail");
                            intent.putExtra("title", "产品详情");
                        } else {
                            intent.putExtra("type", "joinMember");
                            intent.putExtra("title", "加入会员");
                        }

                        activity.startActivity(intent);
                    }

                });
            }
        });
    }



    /**
     * 根据传入的药品列表进入下单页面
     *
     * @param medicineList
     */
    @JavascriptInterface
    public void getDataForMedicineOrder(String medicineList, String money, String bizId) {
        // Builds a cart order from three page arguments and opens ShoppingCartOrderActivity. The
        // checks run in order: medicine list, then money, then bizId. The first failure shows its
        // own toast and stops, so an empty list sent with a bad money object reports only the list
        // error.
        LogUtil.logWarning("JavaScript getDataForMedicineOrder " + medicineList + " " + money + " " + bizId);

        BaseRequest baseRequest = new BaseRequest();

        // TypeToken captures the generic List<Medicine> type, so the JSON array is read into
        // Medicine objects rather than untyped maps.
        Type type = new TypeToken<List<Medicine>>() {
        }.getType();
        List<Medicine> requestList = (List<Medicine>) baseRequest.parseJson(medicineList, type);

        if (requestList == null || requestList.isEmpty()) {
            Toast.makeText(MyApplication.getAppContext(), "药品列表错误", Toast.LENGTH_SHORT).show();
            return;
        }

        MoneyDic moneyDic = baseRequest.parseJson(money, MoneyDic.class);
        if (moneyDic == null) {
            Toast.makeText(MyApplication.getAppContext(), "处方价格错误", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(bizId)) {
            Toast.makeText(MyApplication.getAppContext(), "处方编号错误", Toast.LENGTH_SHORT).show();
            return;
        }

        ShoppingCartOrderActivity.Params params = new ShoppingCartOrderActivity.Params();

        // The list is attached to params before the loop fills it; the loop adds to this same list
        // object.
        List<ShoppingCartItem> cartItemList = new ArrayList<>();
        params.setCartItemList(cartItemList);

        // Each medicine becomes one Goods plus a quantity. marketPrice becomes the original price,
        // salePrice the sale price and memberPrice the member price. quantity and
        // canUseMemberPrice arrive as strings and are converted through CommonUtils.
        for (Medicine medicine : requestList) {
            Goods goods = new Goods();
            goods.setId(medicine.medicineId);
            goods.setName(medicine.medicineName);
            goods.setImage(medicine.medicineImage);
            goods.setOriginalPrice(medicine.marketPrice);
            goods.setSalePrice(medicine.salePrice);
            goods.setMemberPrice(medicine.memberPrice);

            int quantity = CommonUtils.parseInt(medicine.quantity);
            ShoppingCartItem cartItem = new ShoppingCartItem(goods, quantity);
            cartItem.setCanUseMemberPrice(CommonUtils.isTrueValue(medicine.canUseMemberPrice));
            cartItemList.add(cartItem);
        }

        // Origin code 200 marks this order route. medPrice, favoured and memberFavoured fill
        // price0, price1 and price2 in that order, and hasMemberCard is passed on as the raw
        // string.
        params.setBizId(bizId);
        params.setFrom(200);
        params.setPrice0(moneyDic.medPrice);
        params.setPrice1(moneyDic.favoured);
        params.setPrice2(moneyDic.memberFavoured);
        params.setHasMemberCard(moneyDic.hasMemberCard);

        ShoppingCartOrderActivity.start(mContext, params);
    }

    /**
     * 根据传入字符串复制字符串
     *
     * @param text
     */
    @JavascriptInterface
    public void copy(String text) {
        // Forwards with no toast text, so the default success message is shown.
        copy(text, null);
    }

    /**
     * 根据传入字符串复制字符串
     *
     * @param text
     */
    @JavascriptInterface
    public void copy(String text, String toastText) {
        // A null text returns before the clipboard is touched, while an empty string is still
        // copied. An empty or null toastText falls back to the default success message.
        if (text == null) return;
        ClipboardManager clipboardManager =
                (ClipboardManager) MyApplication.getAppContext()
                        .getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        if (TextUtils.isEmpty(toastText)) toastText = "复制成功";
        Toast.makeText(MyApplication.getAppContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    /**
     * show toast
     * @param text
     */
    @JavascriptInterface
    public void showToast(String text) {
        // Shows the page's text as a short toast through the application context.
        Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享消息
     * @param title
     * @param content
     * @param shareUrl
     * @param imgUrl
     */
    @JavascriptInterface
    public void shareMessage(final String title, final String content, final String shareUrl, final String imgUrl) {
        // Logs the fields, then shares on the UI thread with no listener and the flag true.
        // ShareUtil.share takes title, shareUrl, content, imgUrl, which is not the same order as
        // this method's parameters.
        LogUtil.logWarning("title:" + title + " content:" + content + " shareUrl:" + shareUrl + " imgUrl:" + imgUrl);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ShareUtil.share(title, shareUrl, content, imgUrl, null, true);
            }
        });
    }

    /**
     * 分享消息到第三方平台
     */
    @JavascriptInterface
    public void shareMessageWithType(final String shareMessage) {
        // Parses the JSON on the bridge thread, then shows the share panel on the UI thread, where
        // a null parse result returns. foodAnalysisId serves both as the share link and as the id
        // used to save the share image.
        BaseRequest baseRequest = new BaseRequest();
        final ShareInfo shareInfo = baseRequest.parseJson(shareMessage, ShareInfo.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shareInfo == null) return;
                ShareUtil.showShare(new ShareUtil.ShareParamsBuilder()
                        .setTitle(shareInfo.getTitle())
                        .setContent(shareInfo.getContent())
                        .setShareUrl(shareInfo.getShareUrl())
                        .setImageUrl(shareInfo.getImgUrl())
                        .setSaveImageUrl(shareInfo.getSaveImgUrl())
                        .setType(shareInfo.getType())
                        .setShareLink(shareInfo.getFoodAnalysisId())
                        .setShareListener(new PlatformActionListener() {
                            // A completed share notifies the page through its shareSuccess
                            // function. An error or a cancel shows a toast and calls
                            // unregisterLoginReceiver.
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                Toast.makeText(MyApplication.getAppContext(), "分享成功", Toast.LENGTH_SHORT).show();
                                onShareTopicSuccess();
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                Toast.makeText(MyApplication.getAppContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                unregisterLoginReceiver();
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Toast.makeText(MyApplication.getAppContext(), "分享已取消", Toast.LENGTH_SHORT).show();
                                unregisterLoginReceiver();
                            }
                        })
                        .setMapCallback(new Callback2<Map<String, String>>() {
                            @Override
                            public void callback(Map<String, String> result) {
                                // Only a callback result whose type equals shareFoodAnalysis,
                                // ignoring case, saves an image. It uses the parsed foodAnalysisId
                                // and the saveImgUrl from the result map.
                                if (result != null && "shareFoodAnalysis".equalsIgnoreCase(result.get("type"))) {
                                    new ShareImageSaver(getActivity()).saveShareImage(shareInfo.getFoodAnalysisId(), result.get("saveImgUrl"));
                                }
                            }
                        })
                );
            }
        });
    }

    /**
     * 分享组队消息到第三方平台
     */
    @JavascriptInterface
    public void shareForGroupBuy(final String shareMsg) {
        // Pauses a CommonWebviewActivity host, parses the message as a ShareMessage on the UI
        // thread and shares it. A null parse result stops after the pause. Its listener only shows
        // toasts and does not call back into the page.
        LogUtil.logWarning(shareMsg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && activity instanceof CommonWebviewActivity) {
                    CommonWebviewActivity commonWebviewActivity = (CommonWebviewActivity) activity;
                    commonWebviewActivity.setPaused(true);
                }
                BaseRequest baseRequest = new BaseRequest();
                ShareMessage shareMessage = baseRequest.parseJson(shareMsg, ShareMessage.class);
                if (shareMessage == null) return;
                ShareUtil.shareMessage(shareMessage, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(MyApplication.getAppContext(), "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Platform platform ,  int i, Throwable throwable) {
                        Toast.makeText(MyApplication.getAppContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(Platform platform ,int i) {
                        Toast.makeText(MyApplication.getAppContext(), "分享已取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 分享消息到第三方平台话题
     */
    @JavascriptInterface
    public void shareSubjectMessage(final String title, final String content, final String shareUrl, final String imgUrl) {
        // Topic share that can finish through a login. When the host is a CommonWebviewActivity,
        // the page is set to loading and the login receiver is registered, so a later action_login
        // broadcast also triggers shareSuccess in the page. ShareUtil.share gets the flag false
        // here, while shareMessage passes true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && activity instanceof CommonWebviewActivity) {
                    CommonWebviewActivity commonWebviewActivity = (CommonWebviewActivity) activity;
                    commonWebviewActivity.setPageLoading(true);
                    registerLoginReceiver();
                }

                ShareUtil.share(title, shareUrl, content, imgUrl, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(MyApplication.getAppContext(), "分享成功", Toast.LENGTH_SHORT).show();
                        onShareTopicSuccess();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(MyApplication.getAppContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        unregisterLoginReceiver();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(MyApplication.getAppContext(), "分享已取消", Toast.LENGTH_SHORT).show();
                        unregisterLoginReceiver();
                    }
                }, false);
            }
        });
    }

    /**
     * Creates the receiver once and registers it with LocalBroadcastManager for action_login. The
     * field keeps the receiver after unregistering, so later registrations reuse the same
     * instance.
     */
    private void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new LoginBroadcastReceiver();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter("action_login");
        localBroadcastManager.registerReceiver(loginReceiver, filter);
    }

    /**
     * Public, so code outside this class can call it too. It does nothing before the receiver has
     * first been created.
     */
    public void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
            localBroadcastManager.unregisterReceiver(loginReceiver);
        }
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On action_login, reports share success to the page, then unregisters itself when the
            // host is a CommonWebviewActivity. With such a host, one login gives at most one
            // notification through this receiver.
            if (intent == null) return;
            String action = intent.getAction();
            if ("action_login".equals(action)) {
                onShareTopicSuccess();

                Activity activity = getActivity();
                if (activity != null && activity instanceof CommonWebviewActivity) {
                    unregisterLoginReceiver();
                }
            }
        }
    }

    /**
     * 关闭原生WebActivity
     */
    @JavascriptInterface
    public void closeAppWeb() {
        // Closes the page through finishActivity, using a FinishListener when one is set.
        finishActivity();
    }

    /**
     * 获取客户端APP信息
     */
    @JavascriptInterface
    public String getAppClientInfo() {
        // Returns a JSON object with sessionId and deviceId, built by Gson. Gson leaves out null
        // fields by default, so a missing session gives an object without that key rather than a
        // null value.
        AppClientInfo clientInfo = new AppClientInfo();
        clientInfo.setSessionId(MyApplication.getSessionId());
        clientInfo.setDeviceId(MyApplication.getImei());

        Gson gson = new Gson();
        return gson.toJson(clientInfo);
    }


    /**
     * Serialization shape for getAppClientInfo; its field names become the JSON keys.
     */
    private static class AppClientInfo implements NoProguard {
        //会话id
        private String sessionId;
        //设备id
        private String deviceId;

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }


    /**
     * 进入新的web浏览器页面
     * @param url
     */
    @JavascriptInterface
    public void openWebView(final String url) {
        // Opens url with the flag true.
        CommonWebviewActivity.start(mContext, url, true);
    }


    /**
     * 进入新的web浏览器页面
     * @param url
     */
    @JavascriptInterface
    public void openNativeWebView(final String url) {
        // Differs from openWebView only in passing false.
        CommonWebviewActivity.start(mContext, url, false);
    }

    /**
     * 拨打电话
     * @param phoneNum
     */
    @JavascriptInterface
    public void telCall(final String phoneNum) {
        // On the UI thread, asks for confirmation before dialing phoneNum. Both buttons call
        // dismissAllDialogs on the same helper, and only the confirm button dials, through
        // CommonUtils.dialPhone with the captured activity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) return;
                final DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showTitledConfirmDialog(activity, "确定拨打客服电话？", "服务时间：周一至周五  9:00-18:00", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialogHelper.dismissAllDialogs();
                        CommonUtils.dialPhone(activity, phoneNum);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dialogHelper.dismissAllDialogs();
                    }
                });
            }
        });
    }

    /**
     * 我的服务_单个专家服务 展示专家列表
     * @param productId
     * @param serverId
     */
    @JavascriptInterface
    public void serverSupportDoctor(String productId, String serverId) {
        // Builds the Intent with mContext. jumpToExpertList starts the same screen with the same
        // extras.
        Intent intent = new Intent(mContext, ExpertListActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("serverId", serverId);
        mContext.startActivity(intent);
    }

    /**
     * 我的服务_单个专家服务 展示专家团队列表
     * @param productId
     * @param serverId
     */
    @JavascriptInterface
    public void serverSupportTeam(String productId, String serverId) {
        // Same extras as serverSupportDoctor, but opens the team list screen.
        Intent intent = new Intent(mContext, TeamListActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("serverId", serverId);
        mContext.startActivity(intent);
    }

    /**
     * 直接预约专家
     */
    @JavascriptInterface
    public void appointExpert() {
        // The outer new Intent copies the inner one, which gives an equivalent Intent. Origin code
        // 2222 matches the SEARCH_EXPERT route.
        Intent intent = new Intent(new Intent(mContext, FindDoctorActivity.class));
        intent.putExtra("from", 2222);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void directPay(final String payParams) {
        // Logs the raw pay parameters, then on the UI thread broadcasts action_need_refresh_cart
        // before handing them to PayHelper. The broadcast goes out even when no activity is found
        // and payment is skipped.
        LogUtil.logWarning(payParams);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 通知刷新购物车
                LocalBroadcastManager.getInstance(
                        MyApplication.getAppContext()).sendBroadcast(
                        new Intent("action_need_refresh_cart"));
                Activity activity = getActivity();
                if (activity != null) {
                    new PayHelper(activity).startPay(payParams);
                }
            }
        });

    }

    @JavascriptInterface
    public String getClientPayWay() {
        // Returns a fixed-shape JSON string with two yes or no values. The first is whatever
        // AppUtils.isAppEnabled reports for the checked package, and the second is always yes. For
        // example, when that check returns false the result maps the first key to no and the
        // second to yes.
        String weixin = AppUtils.isAppEnabled(MyApplication.getAppContext(), "com.tencent.mm") ? "yes" : "no";
        String alipay = "yes";
        return String.format("{\"weixin\":\"%s\",\"alipay\":\"%s\"}", weixin, alipay);
    }

    /**
     * 预览图片查看
     * @param imgUrl
     */
    @JavascriptInterface
    public void showImage(final String imgUrl) {
        // Opens the gallery with the single image URL.
        GalleryActivity.start(mContext, imgUrl);
    }

    /**
     * 跳转提现页
     */
    @JavascriptInterface
    public void withdraw(final String money) {
        // checkLogin(true) runs on the UI thread. When it passes, the wallet withdraw screen opens
        // with the amount string exactly as given.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.checkLogin(true)) {
                    WalletWithdrawActivity.startWithMoney(mContext, money);
                }
            }
        });
    }

    @JavascriptInterface
    public void shareCoupon(final String couponCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a live CommonWebviewActivity host can share a coupon; any other host
                // ignores the call. The helper receives the current WebView, which is null if the
                // reference has been cleared.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                if (activity instanceof CommonWebviewActivity) {
                    CommonWebviewActivity commonWebviewActivity = (CommonWebviewActivity) activity;
                    CouponShareHelper helper = new CouponShareHelper(commonWebviewActivity, couponCode);
                    HJWebView hjWebView = hjWebViewRef.get();
                    helper.setWebView(hjWebView);
                    helper.shareCoupon();
                }
            }
        });
    }

    /**
     * 待回复的咨询数量
     */
    @JavascriptInterface
    public void consultWaitForReplyNum(String num) {
        // Sends a local broadcast on action_home_num_updated with the count under consultNum.
        // shoppingCarGoodsNum uses the same action with goodsNum, so the two differ only in the
        // extra key.
        Intent intent = new Intent("action_home_num_updated");
        intent.putExtra("consultNum", num);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 购物车商品数量
     */
    @JavascriptInterface
    public void shoppingCarGoodsNum(String num) {
        // Same action as consultWaitForReplyNum, with the count under goodsNum.
        Intent intent = new Intent("action_home_num_updated");
        intent.putExtra("goodsNum", num);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 查看文章列表
     * @param idArray
     * @param title
     */
    @JavascriptInterface
    public void showMultiArticle(final String idArray, final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Splits idArray on commas. One non-empty id opens its detail page, and two or
                // more open the news list with the original string. String.split drops trailing
                // empty parts, so "12," counts as one id and "," yields no ids and does nothing.
                // An empty idArray yields one empty id and also does nothing.
                String[] idNewsList = idArray.split(",");
                if (idNewsList.length == 1) {
                    if (!TextUtils.isEmpty(idNewsList[0])) {
                        Intent intent = new Intent(mContext, ArticleInfoActivity.class);
                        intent.putExtra("articleId", idNewsList[0]);
                        mContext.startActivity(intent);
                    }
                } else if (idNewsList.length > 1) {
                    NewsListActivity.start(mContext, title, idArray);
                }
            }
        });
    }

    /**
     * 选择地址
     */
    @JavascriptInterface
    public void selectAddress(final String addressInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Parses and validates the address first, then returns it as RESULT_OK under
                // address_info to whatever started the hosting activity, and finishes it. Invalid
                // data shows a toast and leaves the page open.
                BaseRequest baseRequest = new BaseRequest();
                RecentAddress recentAddress = (RecentAddress) baseRequest.parseJson(addressInfo, RecentAddress.class);

                if (recentAddress == null || !recentAddress.isValid()) {
                    Toast.makeText(MyApplication.getAppContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;

                Intent intent = new Intent();
                intent.putExtra("address_info", recentAddress);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    /**
     * 选择地址, 带参数提交病假条
     */
    @JavascriptInterface
    public void selectAddressForSendSickLeave(final String addressInfo) {
        LogUtil.logWarning("addressInfo " + addressInfo);

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Unlike selectAddress, the activity is checked before parsing, and the address is
                // saved on the server before anything else happens. A loading dialog covers the
                // request and is dismissed as soon as a response arrives.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;

                BaseRequest request = new BaseRequest();
                SickLeaveAddressInfo addrInfoEntity = request.parseJson(addressInfo, SickLeaveAddressInfo.class);
                if (addrInfoEntity == null || !addrInfoEntity.isValid()) {
                    Toast.makeText(MyApplication.getAppContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                final DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showLoading(activity);

                // Eight form fields are copied one-to-one from the parsed entity's getters, under
                // the same names.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("addrId", addrInfoEntity.getAddrId());
                paramsMap.put("receiver", addrInfoEntity.getReceiver());
                paramsMap.put("receiverPhone", addrInfoEntity.getReceiverPhone());
                paramsMap.put("address", addrInfoEntity.getAddress());
                paramsMap.put("region", addrInfoEntity.getRegion());
                paramsMap.put("sickLeaveId", addrInfoEntity.getSickLeaveId());
                paramsMap.put("bizType", addrInfoEntity.getBizType());
                paramsMap.put("regionId", addrInfoEntity.getRegionId());

                BaseRequest baseRequest = new BaseRequest();
                baseRequest.requestWithListener("/api/address/saveAddress", paramsMap, new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String respJson) {
                        dialogHelper.dismissAllDialogs();

                        BaseRequest baseRequest1 = new BaseRequest();
                        final HttpRequestResponse response = baseRequest1.parseResponse(respJson);
                        // Continues only when the response succeeds and its data parses as an
                        // OrderDetail. The WebView then steps back one page, and ToPayActivity
                        // starts through the headless fragment with request code 117, carrying
                        // bizId, bizType, orderId, the product name as orderName, and the amount.
                        // Any other response only dismisses the dialog.
                        if (response.result) {
                            BaseRequest baseRequest2 = new BaseRequest();
                            final OrderDetail saveAddressInfo = (OrderDetail) baseRequest2.parseElement(response.data, OrderDetail.class);
                            if (saveAddressInfo != null) {
                                HJWebView hjWebView = hjWebViewRef.get();
                                if (hjWebView != null) {
                                    hjWebView.goBack();
                                }

                                WebviewHeadlessFragment headlessFragment = getHeadlessFragment();
                                if (headlessFragment != null) {
                                    Intent intent = new Intent(MyApplication.getAppContext(), ToPayActivity.class);
                                    intent.putExtra("bizId", saveAddressInfo.getBizId());
                                    intent.putExtra("bizType", saveAddressInfo.getBizType());
                                    intent.putExtra("orderId", saveAddressInfo.getOrderId());
                                    intent.putExtra("orderName", saveAddressInfo.getProductName());
                                    intent.putExtra("orderAmount", saveAddressInfo.getOrderAmount());
                                    headlessFragment.startActivityForResult(intent, 117);
                                }
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * 需要刷新视图的通知
     * @param type
     */
    @JavascriptInterface
    public void needRefreshWeb(String type) {
        // Only the type refreshNewsList maps to a broadcast, action_need_refresh_web_news_list;
        // any other type sends nothing.
        Intent intent = null;
        if ("refreshNewsList".equals(type)) {
            intent = new Intent("action_need_refresh_web_news_list");
        }

        if (intent != null) LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 通知刷新web页面
     */
    @JavascriptInterface
    public void refreshClientWeb() {
        // Sends a local broadcast on action_refresh_web with no extras.
        Intent intent = new Intent("action_refresh_web");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 友盟 统计事件
     * @param eventId
     */
    @JavascriptInterface
    public void UM_OnEvent(String eventId) {
        // Copies the id into a final local for the Runnable and tracks it on the UI thread.
        // String.valueOf turns a null id into the text null, so a missing id is recorded under
        // that name instead of throwing.
        final String tmpEventId = eventId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsUtil.trackEvent(mContext, String.valueOf(tmpEventId));
            }
        });
    }

    /**
     *统计页面开始
     * @param pageName
     */
    @JavascriptInterface
    public void UM_OnPageBegin(String pageName) {
        // Passes the page name to MobclickAgent through String.valueOf, so a null name is recorded
        // as null. UM_OnPageEnd is expected to receive the same name later.
        final String tmpPageName = pageName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageStart(String.valueOf(tmpPageName));
            }
        });
    }

    /**
     *统计页面结束
     * @param pageName
     */
    @JavascriptInterface
    public void UM_OnPageEnd(String pageName) {
        // Counterpart of UM_OnPageBegin, with the same null handling.
        final String tmpPageName = pageName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onPageEnd(String.valueOf(tmpPageName));
            }
        });
    }

    @Deprecated
    @Nullable
    private WebviewHeadlessFragment getHeadlessFragment() {
        // Returns the WebView's headless fragment, or null when the WebView reference has been
        // cleared. Callers that launch for a result also check that the fragment has an activity.
        return hjWebViewRef.get() == null ? null : hjWebViewRef.get().getHeadlessFragment();
    }

    @Nullable
    private Activity getActivity() {
        // Tries the headless fragment's activity first, then the WebView's own activity if that
        // one is missing or finishing, and returns null when the chosen activity is finishing.
        // Example: with the fragment detached and the WebView's activity alive, the WebView's
        // activity is returned.
        HJWebView hjWebView = hjWebViewRef.get();
        Activity activity = null;
        if (hjWebView != null) {
            Fragment headlessFragment = hjWebView.getHeadlessFragment();
            if (headlessFragment != null) {
                activity = headlessFragment.getActivity();
            }
            if (activity == null || activity.isFinishing()) {
                activity = hjWebView.getActivity();
            }
        }
        return activity != null && activity.isFinishing() ? null : activity;
    }

    private void onShareTopicSuccess() {
        HJWebView hjWebView = hjWebViewRef.get();
        if (hjWebView != null) {
            // Loads a javascript: URL that calls the page's global shareSuccess function. The page
            // must define that function for the notification to have any effect.
            hjWebView.loadUrl("javascript:shareSuccess()");
        }
    }

    /**
     * Takes the context used to start screens and the WebView this bridge serves; only the WebView
     * is held weakly.
     */
    public JavaScriptObject(Context context, HJWebView hjWebView) {
        this.mContext = context;
        this.hjWebViewRef = new WeakReference<>(hjWebView);
    }

    /**
     * JSON shape for the single-argument buyMembershipCard. The field names are the expected keys,
     * and every value is a string.
     */
    private class BuyMedicareCardInfo implements NoProguard {
        String productId;
        String salePrice;
        String productName;
        String productNum;
        String waitingName;
        String name;
        String medicareCard;
        String patientId;
        String channelName;
    }

    /**
     * One element of the medicine array in getDataForMedicineOrder. Prices, quantity and the
     * member price flag all arrive as strings and are converted there.
     */
    private static class Medicine implements NoProguard {
        String medicineId;
        String medicineName;
        String medicineImage;
        String marketPrice;
        String salePrice;
        String memberPrice;
        String canUseMemberPrice;
        String quantity;
    }

    /**
     * Money object for getDataForMedicineOrder; its fields fill price0 to price2 and the member
     * card flag.
     */
    private static class MoneyDic implements NoProguard {
        String medPrice;
        String favoured;
        String memberFavoured;
        String hasMemberCard;
    }

    /**
     * 分享消息
     */
    private class ShareInfo implements NoProguard {
        /**
         * Keys read from the shareMessageWithType JSON; type is passed to the share builder
         * unchanged.
         */
        private String title;
        private String content;
        private String type;
        private String shareUrl;
        private String imgUrl;
        private String foodAnalysisId;
        private String saveImgUrl;

        public String getFoodAnalysisId() {
            return foodAnalysisId;
        }

        public void setFoodAnalysisId(String foodAnalysisId) {
            this.foodAnalysisId = foodAnalysisId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getSaveImgUrl() {
            return saveImgUrl;
        }

        public void setSaveImgUrl(String saveImgUrl) {
            this.saveImgUrl = saveImgUrl;
        }
    }

    @JavascriptInterface
    public void selectCoupon(final String data) {
        // Runs on the calling bridge thread without a post. When the JSON has couponCode, a Coupon
        // is built with that code and, if money is present, its float value. The hosting activity
        // then finishes with result code 122 and selectedCoupon set, which is null when no
        // couponCode was given.
        LogUtil.logWarning(data);

        Activity activity = getActivity();
        if (activity == null) return;

        BaseRequest baseRequest = new BaseRequest();

        JsonObject jsonObject = baseRequest.parseJson(data, JsonObject.class);
        Coupon coupon = null;
        if (jsonObject != null && jsonObject.has("couponCode")) {
            coupon = new Coupon();
            String couponCode = baseRequest.parseElement(jsonObject.get("couponCode"), String.class);
            coupon.setCouponCode(couponCode);

            if (jsonObject.has("money")) {
                String money = baseRequest.parseElement(jsonObject.get("money"), String.class);
                coupon.setMoney(CommonUtils.parseFloat(money));
            }
        }
        Intent data4result = new Intent();
        data4result.putExtra("selectedCoupon", coupon);
        activity.setResult(122, data4result);
        activity.finish();
    }

    /**
     * 返回绑定的会员信息
     * @param medicareCard
     * @param medicareCardUserName
     * @param patientId
     */
    @JavascriptInterface
    public void getBindMemberInfo(String medicareCard, String medicareCardUserName, String patientId) {
        // Returns the three values as RESULT_OK extras to whatever started the hosting activity,
        // and finishes it. Nothing is validated, so empty or null values pass straight through.
        Activity activity = getActivity();
        if (activity == null) return;
        Intent data4result = new Intent();
        data4result.putExtra("medicareCard", medicareCard);
        data4result.putExtra("medicareCardUserName", medicareCardUserName);
        data4result.putExtra("patientId", patientId);
        activity.setResult(Activity.RESULT_OK, data4result);
        activity.finish();
    }

    @JavascriptInterface
    public void freeConsult() {
        // On the UI thread, waits for doAfterLogin. On success it opens the React consult screen
        // from the current activity, or nothing if no live activity is found.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyApplication.doAfterLogin(new LoginCallback2() {
                    @Override
                    public void whenLoginBack(boolean isLogin) {
                        if (isLogin) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(getActivity(), CommonReactActivity.class);
                                intent.putExtra("type", "consult");
                                intent.putExtra("title", "免费咨询");
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void appraiseForApp() {
        // Waits 1500 ms on the main thread, then asks EvaluateDialogActivity whether to show its
        // prompt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EvaluateDialogActivity.showIfNeeded();
            }
        }, 1500);
    }

    @JavascriptInterface
    public void onlineService () {
        // Opens the React screen with type onlineCS and its title, starting from mContext on the
        // bridge thread.
        CommonReactActivity.start(mContext, "onlineCS", "在线客服");
    }

    @JavascriptInterface
    public void bindMemberCard(String memberCardNum) {
        // Opens the bind card screen from the current activity. memberCardNum is added only when
        // it is non-empty.
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, CommonReactActivity.class);
            intent.putExtra("type",  "bindMemberCard");
            intent.putExtra("title", "绑定会员卡");
            if (!TextUtils.isEmpty(memberCardNum)) {
                intent.putExtra("memberCardNum", memberCardNum);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Lets the owner decide how a page close requested from JavaScript is carried out. doFinish
     * may be called on a WebView background thread.
     */
    public interface FinishListener {
        void doFinish();
    }
}
