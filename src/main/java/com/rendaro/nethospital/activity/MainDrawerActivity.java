/*
 * Hosts the app's main screen: a bottom bar of five slots whose titles, icons and targets come
 * from a menu list delivered at runtime, with each selection shown as a fragment in one of four
 * stacked containers. onCreate registers a local broadcast receiver and starts loadBottomMenus.
 * When that list arrives, setupDelegate maps each jump type to a fragment, and selectTab/switchTab
 * swaps it in and recolours every slot. Badge counts arrive from refreshBottomMenuBadges on each
 * resume and from broadcasts, and findTabIndex resolves each count to a slot by jump type. Each
 * resume also checks the service agreement and the app version, and a NextIntent passed at launch
 * is routed, after a login round trip if it needs one.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.myinfo.UserLogonActivity;
import com.rendaro.nethospital.data.AgreeService;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.NextIntent;
import com.rendaro.nethospital.fragment.ArticleFragment;
import com.rendaro.nethospital.fragment.BaseFragment;
import com.rendaro.nethospital.fragment.CommonWebViewFragment;
import com.rendaro.nethospital.fragment.ConsultFragment;
import com.rendaro.nethospital.fragment.MainTabHomeFragment;
import com.rendaro.nethospital.fragment.MainTabMallFragment;
import com.rendaro.nethospital.fragment.MyInfoFragment;
import com.rendaro.nethospital.fragment.RecordFragment;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.IntentRouter;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.UpdateChecker;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.HospitalWifiAccess;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面，通过底部导航切换各个Fragment
 */
public class MainDrawerActivity extends ReactBaseActivity implements View.OnClickListener {
    private static final String TAG = MainDrawerActivity.class.getSimpleName();
    /**
     * Assigned only in setupDelegate. switchTab reaches it only once the menu list holds at least
     * five entries, and the list is first filled in the same callback that calls setupDelegate.
     */
    private FragmentManager fragmentManager;

    /**
     * Kept between handleNextIntent and the login result. dispatchNextIntent clears it on every
     * path, so one launch intent is routed at most once.
     */
    private NextIntent nextIntent;
    /**
     * Built lazily by the first showAgreementChangedDialog call and reused by later calls, so
     * repeated resumes do not stack new dialogs.
     */
    private Dialog serviceAgreementDialog;

    //首页广播接收器
    private MainDrawerReceiver homeReceiver;

    //主界面Fragment容器
    private FrameLayout mainContainer;
    //RN首页容器
    private FrameLayout rnHomeContainer;
    //RN商城容器
    private FrameLayout rnMallContainer;

    //RN话题容器
    private FrameLayout rnArticleContainer;

    /**
     * Stays null until the menu list loads. The guide listeners therefore null-check it before
     * showing the loading dialog.
     */
    private MainTabHomeFragment homeFragment;

    private MainTabMallFragment mallFragment;
    /**
     * Declared as BaseFragment because only base-class calls and map storage are needed.
     * setupDelegate fills it with a RecordFragment whose back button is hidden.
     */
    private BaseFragment recordFragment;
    private BaseFragment userCenterFragment;
    private ArticleFragment articleFragment;
    private ConsultFragment consultFragment;

    //底部导航菜单前5个
    private View bottomBar;
    private View tab0Layout;
    private ImageView tab0Icon;
    private TextView tab0Label;
    private BadgeView tab0Badge;
    private ImageView tab1Icon;
    private TextView tab1Label;
    private BadgeView tab1Badge;
    private View tab2Layout;
    private ImageView tab2Icon;
    private TextView tab2Label;
    private BadgeView tab2Badge;
    private ImageView tab3Icon;
    private TextView tab3Label;
    private BadgeView tab3Badge;
    private ImageView tab4Icon;
    private TextView tab4Label;
    private BadgeView tab4Badge;

    /**
     * Measured heights of slot 0 and slot 2. Each is zero until its posted runnable runs after the
     * first layout pass.
     */
    private int tab0Height;
    private int tab2Height;

    //底部导航菜单list
    private final List<ImageView> tabIcons = new ArrayList<>();
    /**
     * Together with tabIcons, the list index equals the bottom-bar slot 0 to 4, because initViews
     * adds the slots in that order. updateTabAppearance depends on this matching.
     */
    private final List<TextView> tabLabels = new ArrayList<>();

    /**
     * Set for 300 ms by lockTabSwitch after each committed switch. switchTab drops every call made
     * during that window, including programmatic calls from openMallTab and openArticleTab.
     */
    private boolean tabSwitching = false; // 防止快速连续切换的锁定标志

    //按跳转类型保存的底部菜单fragment
    private final HashMap<String, BaseFragment> fragmentsByType = new HashMap<>();

    //按跳转类型保存的web fragment
    private final HashMap<String, CommonWebViewFragment> webFragmentsByType = new HashMap<>();
    //当前选中的主界面tab
    private int currentTab = -1;

    //底部导航菜单list,在回调之前一直为空
    @NonNull
    private final List<DailPurchasingService.IndexBottomMenuBean> bottomMenus = new ArrayList<>();

    //界面是否处于前台
    private boolean resumed = false;
    /**
     * True while a badge-count request is in flight. onResume then skips its default tab
     * selection.
     */
    private boolean bottomNumLoading = false;

    //退出时间判断
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout is set first, then base setup runs, then the receiver is
        // registered and the asynchronous menu load starts. The first tab is chosen later, in the
        // load callback, not here.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // Marked as foreground before onResume runs, so the cart-reload check in the receiver
        // treats the activity as visible from creation.
        resumed = true;
        //广播接收器
        registerHomeReceiver();
        loadBottomMenus();
        // 处理传入的nextIntent
        int from = getIntent().getIntExtra("from", 0);
        // Only a launch extra "from" equal to 100 triggers handling of a passed NextIntent. With
        // any other value, a nextIntent extra is ignored.
        if (from == 100) {
            handleNextIntent();
        }
        //显示新功能引导
        showNewFunctionGuide();
        // Created for each onCreate, so the daily check runs once per activity creation rather
        // than once per resume.
        HospitalWifiAccess wifiAccess = new HospitalWifiAccess(this);
        wifiAccess.checkDailyWifi();
    }

    //RN处理
    @Override
    protected Bundle getLaunchOptions() {
        // No initial properties are handed to the React layer for this screen.
        return null;
    }

    @Override
    public void setContentView(View view) {
        // Any ReactRootView passed to this overload is dropped, so it never replaces the main
        // layout. Every other view is forwarded as usual, and the layout-id overload used in
        // onCreate is unaffected.
        if (!(view instanceof ReactRootView)) {
            super.setContentView(view);
        }
    }

    @Override
    protected void initViews() {
        // The four full-size containers hold the generic fragment, the home fragment, the mall
        // fragment and the article fragment. switchTab keeps exactly one of them visible at a
        // time.
        mainContainer = (FrameLayout) findViewById(R.id.layout_main);
        rnHomeContainer = (FrameLayout) findViewById(R.id.layout_main_rn_home);
        rnMallContainer = (FrameLayout) findViewById(R.id.layout_main_rn_mall);
        rnArticleContainer = (FrameLayout) findViewById(R.id.layout_main_rn_article);
        bottomBar = findViewById(R.id.layout_main_bottom);

        tab0Layout = findViewById(R.id.layout_home_tab0);
        // Each slot layout contains the same child ids, so the icon and label are looked up inside
        // that slot's view rather than through the activity.
        tab0Icon = (ImageView) tab0Layout.findViewById(R.id.btn_main_bottom_bar_tab);
        tab0Label = (TextView) tab0Layout.findViewById(R.id.tv_main_bottom_bar_tab);
        tab0Layout.setOnClickListener(this);
        // The add order defines the slot index used by updateTabAppearance. Reordering these
        // blocks would recolour the wrong slots.
        tabIcons.add(tab0Icon);
        tabLabels.add(tab0Label);

        View tab1Layout = findViewById(R.id.layout_home_tab1);
        tab1Icon = (ImageView) tab1Layout.findViewById(R.id.btn_main_bottom_bar_tab);
        tab1Label = (TextView) tab1Layout.findViewById(R.id.tv_main_bottom_bar_tab);
        tab1Layout.setOnClickListener(this);
        tabIcons.add(tab1Icon);
        tabLabels.add(tab1Label);

        tab2Layout = findViewById(R.id.layout_home_tab2);
        tab2Icon = (ImageView) tab2Layout.findViewById(R.id.btn_main_bottom_bar_tab);
        tab2Label = (TextView) tab2Layout.findViewById(R.id.tv_main_bottom_bar_tab);
        tab2Layout.setOnClickListener(this);
        tabIcons.add(tab2Icon);
        tabLabels.add(tab2Label);

        View tab3Layout = findViewById(R.id.layout_home_tab3);
        tab3Icon = (ImageView) tab3Layout.findViewById(R.id.btn_main_bottom_bar_tab);
        tab3Label = (TextView) tab3Layout.findViewById(R.id.tv_main_bottom_bar_tab);
        tab3Layout.setOnClickListener(this);
        tabIcons.add(tab3Icon);
        tabLabels.add(tab3Label);

        View tab4Layout = findViewById(R.id.layout_home_tab4);
        tab4Icon = (ImageView) tab4Layout.findViewById(R.id.btn_main_bottom_bar_tab);
        tab4Label = (TextView) tab4Layout.findViewById(R.id.tv_main_bottom_bar_tab);
        tab4Layout.setOnClickListener(this);
        tabIcons.add(tab4Icon);
        tabLabels.add(tab4Label);

        // 添加角标
        View badge = tab0Layout.findViewById(R.id.badge_main_bottom_bar);
        // Each badge is anchored to its own slot's badge view and uses text size 8. updateTabBadge
        // and updateCartBadge pick a badge by slot index 0 to 4.
        tab0Badge = new BadgeView(this, badge);
        tab0Badge.setTextSize(8);

        badge = tab1Layout.findViewById(R.id.badge_main_bottom_bar);
        tab1Badge = new BadgeView(this, badge);
        tab1Badge.setTextSize(8);

        badge = tab2Layout.findViewById(R.id.badge_main_bottom_bar);
        tab2Badge = new BadgeView(this, badge);
        tab2Badge.setTextSize(8);

        badge = tab3Layout.findViewById(R.id.badge_main_bottom_bar);
        tab3Badge = new BadgeView(this, badge);
        tab3Badge.setTextSize(8);

        badge = tab4Layout.findViewById(R.id.badge_main_bottom_bar);
        tab4Badge = new BadgeView(this, badge);
        tab4Badge.setTextSize(8);

        // getHeight returns 0 before layout, so both reads are posted to run after the first pass.
        // Each runnable stores its height and calls updateTabHeights, and only the call made when
        // both heights are known takes effect.
        tab0Layout.post(new Runnable() {
            @Override
            public void run() {
                tab0Height = tab0Layout.getHeight();
                updateTabHeights(tab0Height, tab2Height);
            }
        });
        tab2Layout.post(new Runnable() {
            @Override
            public void run() {
                tab2Height = tab2Layout.getHeight();
                updateTabHeights(tab0Height, tab2Height);
            }
        });
    }

    /**
     * Applies only when both heights are positive. It fixes the bar to slot 0's measured height
     * and slot 2 to its own. For example, with 56 px and 72 px the bar becomes 56 and slot 2 stays
     * at 72, whichever runnable finished second.
     */
    private void updateTabHeights(final int tab0LayoutHeight, final int tab2LayoutHeight) {
        if(tab0LayoutHeight > 0 && tab2LayoutHeight > 0) {
            bottomBar.getLayoutParams().height = tab0LayoutHeight;
            tab2Layout.getLayoutParams().height = tab2LayoutHeight;
            bottomBar.invalidate();
            tab2Layout.invalidate();
        }
    }

    /**
     * Runs after every menu load that returns a non-empty list. It creates one instance of each
     * native fragment, then registers one fragment per jump type in fragmentsByType and one web
     * fragment per jump type in webFragmentsByType. A duplicate jump type overwrites the earlier
     * entry in both maps.
     */
    private void setupDelegate() {
        fragmentManager = getSupportFragmentManager();

        //初始化home fragment
        homeFragment = new MainTabHomeFragment();

        mallFragment = new MainTabMallFragment();
        Bundle bundle = new Bundle();
        // Copies the launch intent's targetTab extra, which may be null, so the mall and article
        // fragments can open on a sub-tab when first shown.
        bundle.putString("targetTab", getIntent().getStringExtra("targetTab"));
        mallFragment.setArguments(bundle);

        articleFragment = new ArticleFragment();
        Bundle articleBundle = new Bundle();
        articleBundle.putString("targetTab", getIntent().getStringExtra("targetTab"));
        articleFragment.setArguments(articleBundle);

        consultFragment = new ConsultFragment();
        userCenterFragment = new MyInfoFragment();
        recordFragment = new RecordFragment();
        // 底部菜单中的记录界面，隐藏BackButton
        Bundle bundleRecord = new Bundle();
        // The record screen is reused as a bottom tab here, so its fragment is told to hide its
        // back control.
        bundleRecord.putBoolean("hideBackButton", true);
        recordFragment.setArguments(bundleRecord);

        // 初始化底部菜单
        for (DailPurchasingService.IndexBottomMenuBean indexBottomMenu : bottomMenus) {
            String jumpType = indexBottomMenu.getJumpType();
            String url = indexBottomMenu.getTargetUrl();

            CommonWebViewFragment webViewFragment = new CommonWebViewFragment();
            Bundle webViewExtras = new Bundle();
            webViewExtras.putString("url", url);
            // The cart page gets a forced title bar with pull-to-refresh, no left button, an icon,
            // and the menu title as a fixed title.
            if ("shoppingCart".equalsIgnoreCase(jumpType)) {
                webViewExtras.putBoolean("mForceShowTitleBar", true);
                webViewExtras.putBoolean("pull2Refresh", true);
                webViewExtras.putBoolean("hideTitleBarLeftButton", true);
                webViewExtras.putBoolean("showTitleBarIcon", true);
                webViewExtras.putString("fixedTitle", indexBottomMenu.getTitle());
            }
            webViewFragment.setArguments(webViewExtras);
            webFragmentsByType.put(jumpType, webViewFragment);
            // jumpType must be non-null here, because switching on a null String throws
            // NullPointerException.
            switch (jumpType) {
                case "index":
                    fragmentsByType.put(jumpType, homeFragment);
                    break;
                case "mall":
                    fragmentsByType.put(jumpType, mallFragment);
                    break;
                case "consultList":
                    // consultList shows the record fragment. switchTab gates this jump type behind
                    // a login check.
                    fragmentsByType.put(jumpType, recordFragment);
                    break;
                case "userCenter":
                    fragmentsByType.put(jumpType, userCenterFragment);
                    break;
                case "consult":
                    fragmentsByType.put(jumpType, consultFragment);
                    break;
                case "articleList":
                    fragmentsByType.put(jumpType, articleFragment);
                    break;
                case "shoppingCart":
                default:
                    // shoppingCart shares the default branch on purpose: both show the web
                    // fragment built above for the entry's target URL.
                    fragmentsByType.put(jumpType, webViewFragment);
                    break;
            }
        }
    }

    private void showNewFunctionGuide() {
        // The guide appears whenever the stored value differs from the current versionCode, so it
        // shows once per app version. Both the skip button and finishing the last image store the
        // current versionCode.
        if (PreferenceHelper.getInt("key_new_function_guide") != AppConfig.getInstance().versionCode) {
            final ViewGroup guideContainer = (ViewGroup) findViewById(R.id.layout_main_new_function_guide);
            final ImageView guideImage = (ImageView) findViewById(R.id.iv_main_new_function_guide);
            View skip = findViewById(R.id.ibtn_main_new_function_guide_skip);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping hides the guide, marks this version as seen, and shows the home
                    // fragment's loading dialog if that fragment already exists.
                    guideContainer.setVisibility(View.GONE);
                    PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
                    //显示loading
                    if (homeFragment != null) {
                        homeFragment.showProgressDialog();
                    }
                }
            });
            // Seven images are consumed from the front of the list, one per tap, by the listener
            // built below.
            final List<Integer> guideImages = new ArrayList<>();
            guideImages.add(R.drawable.pic_xinshouyindao1_750);
            guideImages.add(R.drawable.pic_xinshouyindao2_750);
            guideImages.add(R.drawable.pic_xinshouyindao3_750);
            guideImages.add(R.drawable.pic_xinshouyindao4_750);
            guideImages.add(R.drawable.pic_xinshouyindao5_750);
            guideImages.add(R.drawable.pic_xinshouyindao6_750);
            guideImages.add(R.drawable.pic_xinshouyindao7_750);
            View.OnClickListener listener = createGuideClickListener(guideContainer, guideImage, guideImages);
            guideImage.setOnClickListener(listener);
            // Calling the listener once shows image 1 immediately and leaves 6 in the list. Taps 1
            // to 6 then show images 2 to 7, and tap 7 finds the list empty and closes the guide.
            listener.onClick(guideImage);
            guideContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All progress lives in the shared mutable list: each click shows and removes the head image,
     * and a click on the empty list closes the guide the same way the skip button does.
     */
    private View.OnClickListener createGuideClickListener(final ViewGroup guideContainer, final ImageView guideImage, final List<Integer> guideImages) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideImages.isEmpty()) {
                    guideContainer.setVisibility(View.GONE);
                    PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
                    //显示loading
                    if (homeFragment != null) {
                        homeFragment.showProgressDialog();
                    }
                } else {
                    // The placeholder is the same resource and animation is off, so the image
                    // swaps without a blank frame or crossfade between guide pages.
                    Glide.with(MainDrawerActivity.this)
                            .load(guideImages.get(0))
                            .dontAnimate()
                            .placeholder(guideImages.get(0).intValue())
                            .into(guideImage);
                    guideImages.remove(0);
                }
            }
        };
    }

    //界面回到前台时执行
    @Override
    protected void onResume() {
        // Every resume runs four steps in order: the agreement check for logged-in users, the
        // version check, the default tab selection when none is shown yet, and a fresh badge-count
        // request.
        super.onResume();
        resumed = true;
        checkServiceAgreement();
        checkAppVersion();

        // currentTab stays -1 if the first switch from loadBottomMenus was rejected, for example
        // by the login gate or a failed commit. Resuming then retries slot 0, provided menus exist
        // and no badge request is pending.
        if (!CommonUtils.isNullOrEmpty(bottomMenus) && !bottomNumLoading) {
            if (currentTab == -1) {
                // 默认选中第一个
                selectTab(0);
            }
        }
        refreshBottomMenuBadges();
    }

    //在onStop之前调用
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Cleanup runs here only when the activity is finishing, and onDestroy repeats the same
        // two calls.
        if (isFinishing()) {
            RnModel.dismissDialog();
            unregisterHomeReceiver();
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms finish the activity. The first press always shows the toast,
        // because lastBackPressTime starts at 0. For example, presses at t and t+1500 exit, while
        // presses at t and t+2500 show the toast twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RnModel.dismissDialog();
        unregisterHomeReceiver();
    }


    /**
     * Resolves the slot by jump type. An unknown type gives -1, and any index outside 0 to 4
     * leaves all badges untouched.
     */
    private void updateTabBadge(String jumpType, String num) {
        int index = findTabIndex(jumpType, -1);
        switch (index) {
            case 0:
                setBadgeCount(num, tab0Badge);
                break;
            case 1:
                setBadgeCount(num, tab1Badge);
                break;
            case 2:
                setBadgeCount(num, tab2Badge);
                break;
            case 3:
                setBadgeCount(num, tab3Badge);
                break;
            case 4:
                setBadgeCount(num, tab4Badge);
                break;
        }
    }

    /**
     * 在number旁点亮/取消数字角标
     */
    public void setBadgeCount(final String num, BadgeView badgeView) {
        int count = CommonUtils.parseInt(num);
        // The badge is hidden first, so a count that is not positive after parsing leaves it
        // hidden instead of showing a stale number.
        badgeView.hide();
        if (count > 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.show();
        }
    }

    /**
     * Used only for the cart slot: it gives that badge the red point background and red text
     * before each count update.
     */
    private void styleBadgeRed(BadgeView badgeView) {
        badgeView.setBackgroundResource(R.drawable.bg_red_point);
        int textColor = getResources().getColor(R.color.global_text_red);
        badgeView.setTextColor(textColor);
    }

    /**
     * Like setBadgeCount, but counts below 10 get a leading space, e.g. 3 shows as " 3" and 12 as
     * "12".
     */
    public void setBadgeCountPadded(final String num, BadgeView badgeView) {
        int count = CommonUtils.parseInt(num);
        badgeView.hide();
        if (count > 0) {
            String addText = "";
            if (count < 10) {
                addText = " ";
            }
            badgeView.setText(addText + String.valueOf(count));
            badgeView.show();
        }
    }

    /**
     * Runs on every resume. A user who is not logged in triggers no request.
     */
    private void checkServiceAgreement() {
        boolean logon = MyApplication.checkLogin(false);
        if (logon) {
            // 只有登录后才检查服务协议是否更新
            fetchServiceAgreement();
        }
    }

    private void fetchServiceAgreement() {
        String cgi = "/api/common/serviceAgreement";
        sendLegacyRequestWithLoading(cgi, null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                // The response can arrive after the activity starts finishing, and a dialog must
                // not be shown then.
                if (isFinishing()) {
                    return;
                }
                HttpRequestResponse httpResponse = new BaseRequest().parseResponse(response);
                if ((httpResponse.result) && (httpResponse.data != null)) {
                    AgreeService agreeService = (AgreeService) new BaseRequest().parseElement(httpResponse.data, AgreeService.class);
                    // Only a serviceAgreement value of "0" opens the dialog. A failed request,
                    // missing data or any other value does nothing.
                    if (agreeService != null && "0".equals(agreeService.getServiceAgreement())) {
                        // 弹出服务协议变更对话框
                        showAgreementChangedDialog();
                    }
                }
            }
        }, false);
    }

    private void showAgreementChangedDialog() {
        // The dialog cannot be cancelled, so confirming is the only way out. Confirming dismisses
        // it and loads the config. If the agreement URL is empty, nothing opens, and the next
        // resume asks again.
        if (serviceAgreementDialog == null) {
            serviceAgreementDialog = new AlertDialog.Builder(this)
                    .setTitle("青禾服务协议有更改")
                    .setMessage("您必须阅读并同意新的服务协议，才能继续使用")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                                @Override
                                public void whenHelpWordsGeted(DailPurchasingService service) {
                                    String url = service.getServiceAgreementPatUrl();
                                    if (!TextUtils.isEmpty(url)) {
                                        ServiceAgreementActivity.start(MainDrawerActivity.this, url, true);
                                    }
                                }
                            });
                        }
                    }).create();
        }
        serviceAgreementDialog.setCanceledOnTouchOutside(false);
        serviceAgreementDialog.setCancelable(false);
        serviceAgreementDialog.show();
    }

    //页面埋点
    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Fires once, on the first resume only, not on every return to the foreground.
        AnalyticsUtil.trackEvent(this, "AppMainPage");
    }

    @Override
    public void onClick(View v) {
        // Each slot is tracked before it is selected, so a click is counted even when selectTab
        // rejects it because of the lock or the login gate.
        int vId = v.getId();
        switch (vId) {
            case R.id.layout_home_tab0:
                trackTabClick(0);
                selectTab(0);
                break;
            case R.id.layout_home_tab1:
                trackTabClick(1);
                selectTab(1);
                break;
            case R.id.layout_home_tab2:
                trackTabClick(2);
                selectTab(2);
                break;
            case R.id.layout_home_tab3:
                trackTabClick(3);
                selectTab(3);
                break;
            case R.id.layout_home_tab4:
                trackTabClick(4);
                selectTab(4);
                break;
            default:
                break;
        }
    }

    private void trackTabClick(int tabIndex) {
        // The five-entry guard keeps get(tabIndex) within the list. consultList and unknown jump
        // types send no tracking event.
        if (bottomMenus.size() >= 5) {
            DailPurchasingService.IndexBottomMenuBean bean = bottomMenus.get(tabIndex);
            if (bean != null) {
                String jumpType = bean.getJumpType();
                switch (jumpType) {
                    case "index": {
                        AnalyticsUtil.trackPage("UMClick_HomePage");
                        break;
                    }
                    case "mall": {
                        AnalyticsUtil.trackPage("UMClick_mall");
                        break;
                    }
                    case "articleList": {
                        AnalyticsUtil.trackPage("UMClick_SpecialTopic");
                        break;
                    }
                    case "shoppingCart": {
                        AnalyticsUtil.trackPage("UMClick_ShoppingCar");
                        break;
                    }
                    case "consult": {
                        AnalyticsUtil.trackPage("UMClick_Inquiry");
                        break;
                    }
                    case "userCenter": {
                        AnalyticsUtil.trackPage("UMClick_UserCenter");
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    private void lockTabSwitch() {
        tabSwitching = true;
        // The Handler is created on the main thread, so the unlock runs there 300 ms later and no
        // lock is needed around the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabSwitching = false;
            }
        }, 300);
    }


    public void selectTab(int which) {
        // Plain selection without extras, so the mall and article fragments keep their current
        // sub-tab.
        switchTab(which, null);
    }
    /**
     * 切换底部菜单
     *
     * @param which  底部菜单的位置
     */
    public void switchTab(int which, @Nullable Map<String, String> extras) {
        // Any call made before five menus are loaded, while finishing, or within 300 ms of the
        // last switch returns without changing the tab.
        if (isFinishing()) {
            return;
        }
        // 未检测到底部菜单信息
        if (bottomMenus.size() < 5) {
            return;
        }

        //快速点击
        if (tabSwitching) {
            return;
        }

        // which must be below bottomMenus.size(). Callers pass 0 to 4 or a findTabIndex result.
        DailPurchasingService.IndexBottomMenuBean indexBottomMenu = bottomMenus.get(which);
        if (indexBottomMenu != null) {
            String jumpType = indexBottomMenu.getJumpType();
            // A consultList slot needs a login. If checkLogin(true) fails, the tab stays as it was
            // and the begun transaction below is never created.
            if ("consultList".equals(jumpType) && !MyApplication.checkLogin(true)) {
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BaseFragment target;
            switch (jumpType) {
                case "index":
                    // The index, mall and articleList branches replace their fragment even when
                    // that slot is already selected. Each branch makes only its own container
                    // visible.
                    mainContainer.setVisibility(View.INVISIBLE);
                    rnHomeContainer.setVisibility(View.VISIBLE);
                    rnMallContainer.setVisibility(View.INVISIBLE);
                    rnArticleContainer.setVisibility(View.INVISIBLE);
                    transaction.replace(R.id.layout_main_rn_home, fragmentsByType.get(jumpType));
                    break;
                case "mall":
                    mainContainer.setVisibility(View.INVISIBLE);
                    rnHomeContainer.setVisibility(View.INVISIBLE);
                    rnMallContainer.setVisibility(View.VISIBLE);
                    rnArticleContainer.setVisibility(View.INVISIBLE);
                    target = fragmentsByType.get(jumpType);
                    // If the map entry for mall is not a MainTabMallFragment, nothing is replaced.
                    // The empty transaction is still committed and currentTab still moves to this
                    // slot.
                    if (target instanceof MainTabMallFragment) {
                        MainTabMallFragment mallFragment = (MainTabMallFragment) target;
                        if (extras != null) {
                            mallFragment.setTargetTab(extras.get("targetTab"));
                        }
                        transaction.replace(R.id.layout_main_rn_mall, mallFragment);
                    }
                    break;
                case "articleList":
                    mainContainer.setVisibility(View.INVISIBLE);
                    rnHomeContainer.setVisibility(View.INVISIBLE);
                    rnMallContainer.setVisibility(View.INVISIBLE);
                    rnArticleContainer.setVisibility(View.VISIBLE);
                    target = fragmentsByType.get(jumpType);
                    // The menu title is pushed to the article fragment on every selection, before
                    // the type check.
                    target.setTitle2(indexBottomMenu.getTitle());
                    if (target instanceof ArticleFragment) {
                        ArticleFragment articleFragment = (ArticleFragment) target;
                        if (extras != null) {
                            articleFragment.setTargetTag(extras.get("targetTab"));
                        }
                        transaction.replace(R.id.layout_main_rn_article, articleFragment);
                    }
                    break;
                default:
                    rnHomeContainer.setVisibility(View.INVISIBLE);
                    rnMallContainer.setVisibility(View.INVISIBLE);
                    mainContainer.setVisibility(View.VISIBLE);
                    rnArticleContainer.setVisibility(View.INVISIBLE);
                    // Only the generic branch ignores reselection of the current slot. It returns
                    // before commit, so the lock and the slot colours stay as they are.
                    if (currentTab != which) {
                        transaction.replace(R.id.layout_main, fragmentsByType.get(jumpType));
                    } else {
                        return;
                    }
                    break;
            }

            // commit throws IllegalStateException once state has been saved, for example when a
            // callback lands after onSaveInstanceState. The switch is then abandoned with
            // currentTab unchanged.
            try {
                transaction.commit();
            } catch (IllegalStateException e) {
                LogUtil.logDebug(e.toString());
                return;
            }
            // currentTab, the 300 ms lock and the slot colours change only after a successful
            // commit.
            currentTab = which;
            lockTabSwitch();
            updateTabStates(currentTab);
        }
    }

   //切换底部选中菜单
    private void updateTabStates(int whichTab) {
        // Visits every menu entry. updateTabAppearance ignores indexes beyond the five slot views.
        for (int tabIndex = 0; tabIndex < bottomMenus.size(); tabIndex++) {
            updateTabAppearance(tabIndex, tabIndex == whichTab);
        }
    }

    //切换底部选中&未选中时，图片和文字变化
    private void updateTabAppearance(int tabIndex, boolean isChecked) {
        // The guard keeps menus and slot lists aligned. Entries past slot 4, or slots without a
        // menu, are skipped.
        if (tabIndex < 0 || tabIndex >= bottomMenus.size() || tabIndex >= tabIcons.size() || tabIndex >= tabLabels.size()) {
            return;
        }
        DailPurchasingService.IndexBottomMenuBean indexBottomMenu = bottomMenus.get(tabIndex);
        ImageView tabIcon = tabIcons.get(tabIndex);
        String iconUrl = isChecked ? indexBottomMenu.getIconSelectedUrl() : indexBottomMenu.getIconUrl();
        // The icon URL depends on the selected state. The same default drawable is used while
        // loading and on error.
        new BaseRequest().loadImage(MyApplication.getInstance(), iconUrl, tabIcon, R.drawable.gaohangmoren, R.drawable.gaohangmoren);

        TextView tabLabel = tabLabels.get(tabIndex);
        // The selected slot's label is green, and every other slot uses the normal text colour.
        int labelC= isChecked ? R.color.default_green : R.color.global_text;
        tabLabel.setTextColor(getResources().getColor(labelC));
        tabLabel.setText(indexBottomMenu.getTitle());

    }


    private void refreshBottomMenuBadges() {
        // Set before sending and cleared when the response is parsed, so onResume does not pick a
        // default tab while counts are pending.
        bottomNumLoading = true;
        String cgi = "/api/index_app/getBottomMenuNum";
        sendLegacyRequestWithLoading(cgi, null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                bottomNumLoading = false;
                HttpRequestResponse httpResponse = new BaseRequest().parseResponse(response);
                if (httpResponse.result && httpResponse.data != null && httpResponse.data.isJsonObject()) {
                    JsonObject data = httpResponse.data.getAsJsonObject();
                    if (data != null && data.has("indexBottomMenu")) {
                        // Gson needs the TypeToken to keep the list's element type, so the entries
                        // are parsed as menu beans rather than generic maps.
                        List<DailPurchasingService.IndexBottomMenuBean> indexBottomMenuList = (List<DailPurchasingService.IndexBottomMenuBean>) new BaseRequest().parseJson(
                                data.get("indexBottomMenu").toString(),
                                new TypeToken<List<DailPurchasingService.IndexBottomMenuBean>>() {}.getType());
                        if (indexBottomMenuList != null) {
                            for (DailPurchasingService.IndexBottomMenuBean bean : indexBottomMenuList) {
                                String jumpType = bean.getJumpType();
                                String numString = bean.getNum();
                                // The cart count gets the red padded badge, and every other count
                                // gets the plain badge of its slot. The index and mall counts are
                                // also forwarded to their fragments.
                                if ("shoppingCart".equals(jumpType)) {
                                    updateCartBadge(numString);
                                } else {
                                    updateTabBadge(jumpType, numString);
                                }
                                if ("index".equals(jumpType) && homeFragment != null) {
                                    homeFragment.updateFreeConsultNum(numString);
                                }
                                if ("mall".equals(jumpType) && mallFragment != null) {
                                    mallFragment.updateFreeConsultNum(numString);
                                }
                            }
                        }
                    }
                }
            }
        }, false);
    }

    private void updateCartBadge(String numString) {
        // Each call restyles the cart slot red and then sets its padded count. If no slot has the
        // shoppingCart jump type, nothing changes.
        int cartIndex = findTabIndex("shoppingCart", -1);
        switch (cartIndex) {
            case 0:
                styleBadgeRed(tab0Badge);
                setBadgeCountPadded(numString, tab0Badge);
                break;
            case 1:
                styleBadgeRed(tab1Badge);
                setBadgeCountPadded(numString, tab1Badge);
                break;
            case 2:
                styleBadgeRed(tab2Badge);
                setBadgeCountPadded(numString, tab2Badge);
                break;
            case 3:
                styleBadgeRed(tab3Badge);
                setBadgeCountPadded(numString, tab3Badge);
                break;
            case 4:
                styleBadgeRed(tab4Badge);
                setBadgeCountPadded(numString, tab4Badge);
                break;
            default:
                break;
        }
    }


    // 接受intent处理.
    // 只需要在onCreate()时处理
    private void handleNextIntent() {
        Intent intent = getIntent();
        Parcelable param = intent.getParcelableExtra("nextIntent");
        // Only a NextIntent parcel is used. If it needs login and the user is logged out, the
        // login screen opens with request code 2048; otherwise it is routed at once.
        if ((param != null) && (param instanceof NextIntent)) {
            nextIntent = (NextIntent) param;
            if ((nextIntent.isNeedLogin()) && (!MyApplication.checkLogin(false))) {
                //未登录则跳登录
                Intent gotoLoginPage = new Intent(this, UserLogonActivity.class);
                startActivityForResult(gotoLoginPage, 2048);
            } else {
                //发送intent
                dispatchNextIntent();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2048) {
            // After login, routing is attempted whatever the result code. dispatchNextIntent
            // checks the login again, so a cancelled login drops the intent.
            dispatchNextIntent();
        } else if (requestCode == 11) {
            if (articleFragment != null) {
                // Request 11 is forwarded to the article fragment as RESULT_OK whatever code came
                // back. Request 14 opens the member-card React screen only on RESULT_OK.
                articleFragment.onActivityResult(11, Activity.RESULT_OK, data);
            }
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            CommonReactActivity.start(this, "memberCard", "我的会员卡");
        }
    }

    // 处理将要发送的nextIntent
    private void dispatchNextIntent() {
        if (nextIntent != null) {
            // IntentRouter builds the target from the NextIntent's type and value. A null result
            // starts nothing, but nextIntent is still cleared below.
            if ((!nextIntent.isNeedLogin()) || (MyApplication.checkLogin(false))) { // 登录或不需要登录则可以做该intent
                Intent intent = IntentRouter.createIntent(this, nextIntent.getType(), nextIntent.getValue());
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
        nextIntent = null;
    }

    private void loadBottomMenus() {
        // 获取底部导航菜单的设置
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                // The load is asynchronous and may finish after the activity starts finishing, so
                // nothing is set up then.
                if (isFinishing()) {
                    return;
                }
                // addAll appends, and null entries are removed before anything reads the list. An
                // empty result shows the reload view, and onRetryClicked calls this method again.
                bottomMenus.addAll(service.getIndexBottomMenu());
                CommonUtils.removeNullElements(bottomMenus);
                if (CommonUtils.isNullOrEmpty(bottomMenus)) {
                    //参数为空，提示重新加载
                    showDefaultReloadPage();
                } else {
                    setupDelegate();
                    String jumpType = getIntent().getStringExtra("jumpType");
                    // The launch intent's jumpType extra picks the first tab. For example, with
                    // menus [index, mall, articleList, shoppingCart, userCenter], "shoppingCart"
                    // gives slot 3, and a missing or unknown extra gives slot 0.
                    int tabIndex = findTabIndex(jumpType, 0);
                    selectTab(tabIndex);
                }
            }
        });
    }

    private int findTabIndex(String whichTab, int defaultValue) {
        // The first matching entry wins. A null or empty type returns defaultValue without
        // scanning.
        if (!TextUtils.isEmpty(whichTab)) {
            for (int tabIndex = 0; tabIndex < bottomMenus.size(); tabIndex++) {
                String jumpType = bottomMenus.get(tabIndex).getJumpType();
                if (whichTab.equals(jumpType)) {
                    return tabIndex;
                }
            }
        }
        return defaultValue;
    }

    private void registerHomeReceiver() {
        // The same receiver instance is reused, so the later unregister call removes exactly what
        // was registered here.
        if (homeReceiver == null) {
            homeReceiver = new MainDrawerReceiver();
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_home_num_updated");
        intentFilter.addAction("action_free_consult");
        intentFilter.addAction("action_service_online");
        intentFilter.addAction("action_my_consult_num");
        intentFilter.addAction("action_need_refresh_web_news_list");
        intentFilter.addAction("action_need_refresh_cart");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
        // the same manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(homeReceiver, intentFilter);
    }

    private void unregisterHomeReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeReceiver);
    }

    // 切换到RN商城中的tab
    public void openMallTab(String targetTab) {
        // Switches to the mall slot only when it is not already current. The targetTab is passed
        // through extras, and selectMallTab is called in both cases. If the switch is rejected,
        // for example by the 300 ms lock, the fragment is still asked to select the sub-tab.
        int mallIndex = findTabIndex("mall", -1);
        if (mallIndex >= 0) {
            if (currentTab != mallIndex) {
                Map<String, String> extras = new HashMap<>();
                extras.put("targetTab", targetTab);
                switchTab(mallIndex, extras); // 会自动设置targetTab
            }
            if (mallFragment != null) {
                mallFragment.selectMallTab(targetTab);
            }
        }
    }

    // 切换到RN文章中的tab
    public void openArticleTab(String targetTab) {
        // Works like openMallTab for the articleList slot. gotoSubjectPage runs whether or not a
        // switch happened or was accepted.
        int articleIndex = findTabIndex("articleList", -1);
        if (articleIndex >= 0) {
            if (currentTab != articleIndex) {
                Map<String, String> extras = new HashMap<>();
                extras.put("targetTab", targetTab);
                switchTab(articleIndex, extras); // 会自动设置targetTab
            }
            if (articleFragment != null) {
                articleFragment.gotoSubjectPage(targetTab);
            }
        }
    }


    private void checkAppVersion() {
        // 距上次检查超过一天需要检测版本更新
        String lastCheckDate = PreferenceHelper.getPreferences().getString("version_check_date", "0");
        String todayDate = AppUtils.getTodayDateString();
        int ldate = -1;
        try {
            ldate = Integer.parseInt(lastCheckDate);
        } catch (NumberFormatException e) {
        }
        int tdate = 0;
        try {
            tdate = Integer.parseInt(todayDate);
        } catch (NumberFormatException e) {
        }
        // Checks when the stored value is not positive or more than one day old. For example,
        // ldate 5 with tdate 7 checks, and tdate 6 does not. If today's string fails to parse,
        // tdate is 0 and only the ldate condition can trigger a check.
        if ((ldate <= 0) || (tdate - ldate > 1)) {
            // 检测版本
            UpdateChecker updateChecker = new UpdateChecker(this, Boolean.TRUE);
            updateChecker.checkVersion();
        }
    }

    @Override
    protected void onRetryClicked() {
        // The reload page is shown when the menu list comes back empty, so a retry runs the menu
        // load again.
        super.onRetryClicked();
        //重新获取底部导航菜单信息
        loadBottomMenus();
    }

    private class MainDrawerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Each action maps to one kind of refresh. Intents with no matching action fall to
                // the default and are ignored.
                switch (intent.getAction()) {
                    case "action_home_num_updated": {
                        if (intent.hasExtra("consultNum")) {
                            String consultNum = intent.getStringExtra("consultNum");
                            // A consultNum extra goes to the consult slot's badge. A goodsNum
                            // extra updates the cart badge and may reload the cart page.
                            updateTabBadge("consult", consultNum);
                        }
                        if (intent.hasExtra("goodsNum")) {
                            String cartNum = intent.getStringExtra("goodsNum");
                            updateCartBadge(cartNum);

                            // 购物车不在前台显示时重新加载
                            int cartIndex = findTabIndex("shoppingCart", -1);
                            // The cart page is reloaded only when the activity is in the
                            // background or the cart is not the visible slot, so a page the user
                            // is viewing is not reset.
                            if (cartIndex > -1 && (!resumed || cartIndex != currentTab)) {
                                CommonWebViewFragment cartFragment = webFragmentsByType.get("shoppingCart");
                                if (cartFragment != null) {
                                    cartFragment.loadUrl(bottomMenus.get(cartIndex).getTargetUrl());
                                }
                            }
                        }
                        break;
                    }
                    case "action_free_consult": // fall down
                    case "action_service_online": // fall down
                    // These three actions share one path: a full badge-count request, which also
                    // refreshes the counts passed to the home and mall fragments.
                    case "action_my_consult_num":
                        // 重置角标数量
                        refreshBottomMenuBadges();
                        break;

                    case "action_need_refresh_web_news_list":
                        BaseFragment tempTabNews = fragmentsByType.get("articleList");
                        // Reloads only when the fragment registered for articleList is a
                        // CommonWebViewFragment; other fragment types ignore this action.
                        if (tempTabNews != null && tempTabNews instanceof CommonWebViewFragment) {
                            ((CommonWebViewFragment) tempTabNews).reload();
                        }
                        break;

                    case "action_need_refresh_cart":
                        // 重新加载购物车
                        int cartIndex = findTabIndex("shoppingCart", -1);
                        if (cartIndex > -1) {
                            CommonWebViewFragment cartFragment = webFragmentsByType.get("shoppingCart");
                            if (cartFragment != null) {
                                cartFragment.loadUrl(bottomMenus.get(cartIndex).getTargetUrl());
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are passed unchanged to the base class.
        return super.onKeyUp(keyCode, event);
    }

}
