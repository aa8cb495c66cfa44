/*
 * Builds the home tab, where a React Native view named "home" fills the content area under a title
 * bar with a search field, a message button and a cart button with a count badge. onCreateView
 * inflates the layout and creates the React root only once, keeps the result in rootView, and
 * later calls return that same tree. onViewCreated then loads the search hints. If no search URL
 * comes back, the content is swapped for a reload view whose button repeats that load. Each
 * onResume refreshes the cart badge, refreshes the message icon when logged in, and may fetch a
 * full-screen web dialog. onStop dismisses that dialog and onDestroy unmounts the React view.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.MyMessageActivity;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.data.ActivityUrl;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HasUnreadMessage;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResultCallback;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ReactNativeManager;
import com.rendaro.nethospital.view.BadgeView;
import com.rendaro.nethospital.view.ReloadView;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

public class MainTabHomeFragment extends BaseFragment implements View.OnClickListener, ReloadView
        .OnReloadClickListener {


    /**
     * Tag passed to LogUtil when startActivity fails.
     */
    private static final String simpleClassName = MainTabHomeFragment.class.getSimpleName();

    /**
     * Cached across view recreation so that inflation, findViews and the React root setup run once
     * per fragment instance.
     */
    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // A later onCreateView call, such as one after a back-stack return, skips this block and
        // reuses the existing views and React root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_tab_home, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, even when rootView was reused, so the hints and the reload
        // state are fetched again each time.
        loadSearchHints();
    }

    private void initViews(View rootView) {
        // Both steps must finish before onViewCreated, because showReloadState uses reloadView
        // from findViews and contentLayout from initContent.
        findViews(rootView);
        initContent(rootView);
    }

    private View contentLayout;
    private ReloadView reloadView;

    private TextView searchText;
    private ImageButton messageButton;
    private ImageButton cartButton;
    private BadgeView cartBadge;
    /**
     * Holds the dialog most recently built by showActivityDialog, which replaces it on each call;
     * onResume and onStop dismiss it only while it is showing.
     */
    private Dialog activityDialog;

    private void findViews(View rootView) {
        reloadView = (ReloadView) ViewUtils.findView(rootView, R.id
                .layout_main_tab_home_reload);

        searchText = (TextView) ViewUtils.findView(rootView, R.id.btn_title_bar_search);
        messageButton = (ImageButton) ViewUtils.findView(rootView, R.id.ibtn_title_bar_message);
        cartButton = (ImageButton) ViewUtils.findView(rootView, R.id.ibtn_title_bar_cart);

        // Margins and text size are fixed here, while refreshCartCount sets the text and the
        // visibility.
        cartBadge = new BadgeView(getContext(), cartButton);
        cartBadge.setBadgeMargin(5, -10);
        cartBadge.setTextSize(8);

        // All three views share this fragment as their listener, and onClick tells them apart by
        // view id.
        searchText.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
    }

    private void initContent(View rootView) {
        // replaceView receives this view cast to LinearLayout, so the layout must declare it as a
        // LinearLayout or the cast throws ClassCastException.
        contentLayout = ViewUtils.findView(rootView, R.id.layout_main_tab_home_content);

        ReactNativeManager.replaceView((LinearLayout) contentLayout, createReactView("home"));
    }


    /**
     * Kept so that onDestroy can unmount the React application; it is set to null afterwards so
     * the unmount happens only once.
     */
    private ReactRootView reactRootView;

    /**
     * Creates the React root for the named component and points its MutableContextWrapper at the
     * current activity. The cast requires ReactNativeManager to build the root with that wrapper
     * as its context.
     */
    public View createReactView(String name) {
        reactRootView = ReactNativeManager.createReactRootView(getActivity(), name);
        MutableContextWrapper contextWrapper = (MutableContextWrapper) reactRootView.getContext();
        contextWrapper.setBaseContext(getActivity());
        return reactRootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The unread-message request is sent only when logged in, while the cart count is fetched
        // on every resume.
        if (MyApplication.checkLogin(false)) {
            refreshMessageIcon();
        }
        refreshCartCount();
        // The activity dialog is requested only when the stored key_new_function_guide value
        // equals the current versionCode. In that case any dialog still on screen is dismissed
        // first, so at most one is showing before showProgressDialog may build another.
        if (PreferenceHelper.getInt("key_new_function_guide")
                == AppConfig.getInstance().versionCode) {
            if (activityDialog != null && activityDialog.isShowing()) {
                activityDialog.dismiss();
            }
            showProgressDialog();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Fragment.startActivity throws IllegalStateException when the fragment is not attached to
        // an activity. Here that exception is only logged, and the message-button callback goes
        // through this override.
        try {
            super.startActivity(intent);
        } catch (IllegalStateException e) {
            LogUtil.logException(simpleClassName, e);
        }
    }

    private void refreshCartCount() {
        AppApi.fetchShoppingCartNum(new ResultCallback<String>() {

            @Override
            public void onResult(String data) {
                // The reply can arrive after the fragment is detached or before the badge exists,
                // and it is ignored in both cases.
                if (isNotAdded() || cartBadge == null) {
                    return;
                }

                // For example, "0" clears and hides the badge, "5" shows "5", and "120" is above
                // 99 so "99+" is shown. Any text that parses to 0 also hides the badge.
                int cartNum = CommonUtils.parseInt(data);
                if (cartNum == 0) {
                    cartBadge.setText(null);
                    cartBadge.hide();
                } else {
                    if (cartNum > 99) {
                        data = "99+";
                    }
                    cartBadge.setText(data);
                    cartBadge.show();
                }
            }
        });
    }

    private void refreshMessageIcon() {
        // Sends no parameters. The final false fills the slot where MessageFragment passes its
        // isShowProgressDialog flag.
        sendRequest("/api/message/hasUnReadMessage", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                if (isNotAdded()) {
                    return;
                }
                HttpRequestResponse hrr = new BaseRequest().parseResponse(response);
                // Defaults to false, so a failed result or a body that parses to null leaves the
                // plain message icon.
                boolean hasUnreadMessage = false;

                if (hrr.result == true) {
                    HasUnreadMessage hum = (HasUnreadMessage) new BaseRequest().parseElement(hrr.data, HasUnreadMessage.class);
                    if (hum != null) {
                        hasUnreadMessage = hum.getHasUnRead();
                    }
                }

                if (hasUnreadMessage) {
                    messageButton.setImageResource(R.drawable.ico_shouye_xiaoxihongdian);
                } else {
                    messageButton.setImageResource(R.drawable.ico_shouye_xiaoxi);
                }
            }
        }, false);
    }

    // 搜索框提示、搜索地址
    private void loadSearchHints() {
        // Shows the content and hides the reload view before each attempt, so a retry starts from
        // the normal state.
        showReloadState(false, null);
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dps) {
                if (isNotAdded()) {
                    return;
                }

                // An empty or null hint falls back to the fixed default text.
                String searchTip = dps.getIndexSearchText();
                if (TextUtils.isEmpty(searchTip) == false) {
                    searchText.setText(searchTip);
                } else {
                    searchText.setText("搜索商品、医生、专题");
                }
                // The URL is kept for the search click. When it is empty, the content is hidden
                // behind the reload view, and onReloadClick repeats this whole load.
                pharmacySearchUrl = dps.getPharmacySearchUrl();
                if (TextUtils.isEmpty(pharmacySearchUrl)) {
                    showReloadState(true, MainTabHomeFragment.this);
                }
            }
        });
    }

    /**
     * Written only by loadSearchHints and read when the search field is clicked.
     */
    private String pharmacySearchUrl;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_search:
                // Logs the analytics event and then opens the stored search URL in
                // CommonWebviewActivity with no activity transition.
                AnalyticsUtil.trackPage("UMClick_Home_Search");
                Activity activity = getActivity();
                activity.overridePendingTransition(0, 0);
                CommonWebviewActivity.start(activity, pharmacySearchUrl);
                break;
            case R.id.ibtn_title_bar_message:
                AnalyticsUtil.trackPage("UMClick_Home_Message");
                // doAfterLogin reports whether the user ended up logged in, and the message screen
                // opens only in that case.
                MyApplication.doAfterLogin(new LoginCallback2() {
                    @Override
                    public void whenLoginBack(boolean isLoggedIn) {
                        if (isLoggedIn) {
                            startActivity(new Intent(getActivity(), MyMessageActivity.class));
                        }
                    }
                });
                break;
            case R.id.ibtn_title_bar_cart:
                // The cart URL is obtained through HelpWordsLoader on every click instead of being
                // kept in a field.
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dps) {
                        CommonWebviewActivity.start(getActivity(), dps.getShoppingCartUrl());
                    }
                });

                break;
        }
    }

    /**
     * Passes the count to the React side as an updateFreeConsultNum event.
     */
    public void updateFreeConsultNum(String num) {
        ReactNativeManager.emitEvent("updateFreeConsultNum", num);
    }


    /**
     * Requests activity info and, when the reply holds a non-empty activity URL, passes that URL
     * to showActivityDialog. Attachment is checked before sending and again in the callback,
     * because the reply arrives later.
     */
    public void showProgressDialog() {
        if (!isNotAdded()) {
            sendRequest("/api/index_app/getActivityInfo", null, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    if (isNotAdded()) {
                        return;
                    }
                    HttpRequestResponse hrr = new BaseRequest().parseResponse(response);
                    if (hrr.result == true && hrr.data != null) {
                        ActivityUrl activityInfo = (ActivityUrl) new BaseRequest().parseElement(hrr.data, ActivityUrl.class);
                        if (activityInfo != null && !TextUtils.isEmpty(activityInfo.getActivityUrl())) {
                            showActivityDialog(getActivity(), activityInfo.getActivityUrl());
                        }
                    }
                }
            }, false);
        }
    }

    /**
     * Builds a full-screen dialog with an HJWebView loading url but does not show it. The dialog
     * appears only from onPageFinished, once the page loaded without error and the activity is
     * still running. Nothing is built when context is null or finishing.
     */
    public void showActivityDialog(Activity context, String url) {
        if (context != null && !context.isFinishing()) {
            activityDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_transparent_dialog, null);

            final HJWebView webView = (HJWebView) ViewUtils.findView(view, R.id.webview_dialog);
            webView.loadUrl(url);
            // When the page's JavaScript object signals finish, the dialog closes.
            webView.setFinishListener(new JavaScriptObject.FinishListener() {
                @Override
                public void doFinish() {
                    activityDialog.dismiss();
                }
            });
            webView.setWebViewClient(new HJWebViewClient(context, webView) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The dialog is shown only on a page load without a received error, which
                    // keeps a failed page off screen.
                    if (!webView.isReceivedError()) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            activityDialog.show();
                        }
                    }
                }
            });
            webView.setTransparentBackground();
            activityDialog.setContentView(view);
            // Sizes the dialog window to the display's full width and height.
            Display display = context.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams windowParams = activityDialog.getWindow().getAttributes();
            windowParams.height = display.getHeight();//使其可以全屏显示
            windowParams.width = display.getWidth();
            activityDialog.getWindow().setAttributes(windowParams);
            // Touches outside the dialog do not close it, but the back key does.
            activityDialog.setCanceledOnTouchOutside(false);
            activityDialog.setCancelable(true);
        }
    }

    /**
     * true hides the content, shows the reload view and sets listener as its button handler; false
     * does the reverse and leaves the handler unchanged.
     */
    private void showReloadState(boolean showReloadState, ReloadView.OnReloadClickListener listener) {
        if (showReloadState) {
            contentLayout.setVisibility(View.GONE);
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnReloadButtonClickListener(listener);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReloadClick() {
        // A reload tap repeats the search-hint load, which first hides the reload view again.
        loadSearchHints();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed on stop so that a showing dialog does not outlive the visible fragment.
        if (activityDialog != null && activityDialog.isShowing()) {
            activityDialog.dismiss();
        }
    }
}
