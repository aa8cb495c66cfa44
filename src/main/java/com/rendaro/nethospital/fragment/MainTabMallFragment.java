/*
 * Builds the mall tab, where a React Native view named "mall" fills the content area under a title
 * bar with a search field and a cart button with a count badge. A reload view replaces the content
 * when no search URL is available. The tab for the React side to open comes either from the
 * "targetTab" fragment argument or from the targetTab field set through setTargetTab.
 * createReactView passes the argument, or else the field, as initial props. selectMallTab sends a
 * tab as an event from onViewCreated and from onResume. The field is cleared once it has been
 * read.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.ResultCallback;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ReactNativeManager;
import com.rendaro.nethospital.view.BadgeView;
import com.rendaro.nethospital.view.ReloadView;

/**
 * 首页-商城
 */
public class MainTabMallFragment extends BaseFragment implements View.OnClickListener, ReloadView
        .OnReloadClickListener {

    /**
     * Tag passed to LogUtil when startActivity fails.
     */
    private static final String simpleClassName = MainTabMallFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // The layout and React root are built only on the first call, and later calls reuse
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_tab_mall, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSearchHints();
        // Sends the argument value on every view creation, and that value is null when no argument
        // was given.
        selectMallTab(getTargetTabArgument());
    }


    private void initViews(View rootView) {
        findViews(rootView);
        initContent(rootView);
    }


    private View contentLayout;
    /**
     * Kept so that onDestroy can unmount it and then set it to null.
     */
    private ReactRootView reactRootView;
    private ReloadView reloadView;

    private View rootView;
    private TextView searchText;
    private ImageButton cartButton;
    private BadgeView cartBadge;

    private void findViews(View rootView) {
        reloadView = (ReloadView) ViewUtils.findView(rootView, R.id
                .layout_main_tab_mall_reload);

        searchText = (TextView) ViewUtils.findView(rootView, R.id.btn_title_bar_search);
        cartButton = (ImageButton) ViewUtils.findView(rootView, R.id
                .ibtn_title_bar_cart);

        cartBadge = new BadgeView(getContext(), cartButton);
        cartBadge.setBadgeMargin(5, -10);
        cartBadge.setTextSize(8);

        searchText.setOnClickListener(this);
        cartButton.setOnClickListener(this);
    }

    private void initContent(View rootView) {
        contentLayout = ViewUtils.findView(rootView, R.id.layout_main_tab_mall_content);
        ReactNativeManager.replaceView((LinearLayout) contentLayout, createReactView("mall"));
    }

    public View createReactView(String name) {

        // The argument takes precedence over the field. With argument "a" and field "b" the props
        // carry "a"; with no argument they carry "b"; with neither, the bundle stays null.
        String targetTab = getTargetTabArgument();

        Bundle targetTabBundle = null;
        if (!TextUtils.isEmpty(targetTab)) {
            targetTabBundle = new Bundle();
            targetTabBundle.putString("targetTab", targetTab);
        } else {
            if (!TextUtils.isEmpty(this.targetTab)) {
                targetTab = this.targetTab;
                targetTabBundle = new Bundle();
                targetTabBundle.putString("targetTab", targetTab);
            }
        }
        // The field is cleared whether or not it was used, so the following onResume sends null
        // instead of repeating the value.
        this.setTargetTab(null);
        reactRootView = ReactNativeManager.createReactRootView(getActivity(), name,
                targetTabBundle);
        // The cast requires ReactNativeManager to give the root a MutableContextWrapper context,
        // which is then pointed at the current activity.
        MutableContextWrapper contextWrapper = (MutableContextWrapper) reactRootView.getContext();
        contextWrapper.setBaseContext(getActivity());
        return reactRootView;
    }

    /**
     * Returns null when there are no arguments or no "targetTab" key.
     */
    private String getTargetTabArgument() {
        Bundle args = getArguments();
        String targetTab = null;
        if (args != null) {
            targetTab = args.getString("targetTab");
        }
        return targetTab;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCartCount();
        // Sends whatever setTargetTab stored since the last read, possibly null, and then clears
        // it so the next resume does not select it again.
        selectMallTab(targetTab);
        setTargetTab(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }

    private void refreshCartCount() {
        AppApi.fetchShoppingCartNum(new ResultCallback<String>() {

            @Override
            public void onResult(String data) {
                // A late reply after detaching, or a reply before the badge exists, is ignored.
                if (isNotAdded() || cartBadge == null) {
                    return;
                }

                // For example, "0" hides the badge, "7" shows "7", and "150" shows "99+".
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

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (IllegalStateException e) {
            LogUtil.logException(simpleClassName, e);
        }
    }

    // 搜索框提示、搜索地址
    private void loadSearchHints() {
        // Resets to the content view before each attempt so that a retry starts clean.
        showReloadState(false, null);
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dps) {
                if (isNotAdded()) {
                    return;
                }

                String searchTip = dps.getIndexSearchText();
                if (TextUtils.isEmpty(searchTip) == false) {
                    searchText.setText(searchTip);
                } else {
                    searchText.setText("搜索商品、医生、专题");
                }
                // An empty URL switches to the reload view, and its button calls onReloadClick to
                // retry.
                pharmacySearchUrl = dps.getPharmacySearchUrl();
                if (TextUtils.isEmpty(pharmacySearchUrl)) {
                    showReloadState(true, MainTabMallFragment.this);
                }
            }
        });
    }

    /**
     * Written only by loadSearchHints and read by the search click.
     */
    private String pharmacySearchUrl;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_bar_search:
                // Logs the same analytics event name as the home tab's search.
                AnalyticsUtil.trackPage("UMClick_Home_Search");
                Activity activity = getActivity();
                activity.overridePendingTransition(0, 0);
                CommonWebviewActivity.start(activity, pharmacySearchUrl);
                break;
            case R.id.ibtn_title_bar_cart:
                // The cart URL is fetched through HelpWordsLoader on every click.
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService dps) {
                        CommonWebviewActivity.start(getActivity(), dps.getShoppingCartUrl());
                    }
                });
                break;
        }
    }

    public void updateFreeConsultNum(String num) {
        ReactNativeManager.emitEvent("updateFreeConsultNum", num);
    }

    /**
     * Sends the tab name to React as a selectMallTab event, and the name may be null.
     */
    public void selectMallTab(String targetTab) {
        ReactNativeManager.emitEvent("selectMallTab", targetTab);
    }

    /**
     * true hides the content and shows the reload view with listener attached; false does the
     * reverse.
     */
    private void showReloadState(boolean showReloadState, ReloadView.OnReloadClickListener listener)
    {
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
        loadSearchHints();
    }

    /**
     * Pending tab set from outside through setTargetTab. createReactView and onResume both read it
     * and then clear it.
     */
    private String targetTab;

    public void setTargetTab(String targetTab) {
        this.targetTab = targetTab;
    }

}
