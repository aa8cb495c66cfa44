/*
 * Hosts a React Native "subject" module under a title bar whose right icon opens a search page in
 * a web activity. On its first onCreateView the fragment inflates the layout, sets up the title
 * bar and places a React root view that gets the target tab as its initial props; later calls
 * return the same view. The first onViewCreated then starts loading the search URL and emits an
 * event asking the React side to switch to the target tab. The target tab comes from the
 * "targetTab" argument or from setTargetTag, and onDestroy unmounts the React application.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ReactNativeManager;

public class ArticleFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = ArticleFragment.class.getSimpleName();
    private ReactRootView reactRootView;
    private View rootView;
    /**
     * Guards one-time setup. It is true until the first onViewCreated, so onCreateView inflates
     * only once and later calls reuse rootView with the same React view inside.
     */
    private boolean firstLoad = true;
    /**
     * Set by setTargetTag and read only when the "targetTab" argument is empty. It is cleared
     * after the first onViewCreated.
     */
    private String targetTag;
    private String searchUrl;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (firstLoad) {
            rootView = inflater.inflate(R.layout.fragment_article, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per instance: the search URL fetch and the jump to the target tab do not
        // repeat when the view is recreated. The tag is read as createReactView reads it, whose
        // field is cleared only here.
        if (firstLoad) {
            firstLoad = false;
            fetchSearchUrl();
            gotoSubjectPage(TextUtils.isEmpty(getTargetTab()) ? this.targetTag : getTargetTab());
            setTargetTag(null);
        }
    }

    private void initViews(View view) {
        initTitleBar(view);
        initSubjectList(view);
    }

    private void initTitleBar(View view) {
        view.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        view.findViewById(R.id.iv_title_bar_icon).setVisibility(View.VISIBLE);
        titleView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        // Reads the title kept by BaseFragment. setTitle2 calls made after this point update
        // titleView directly.
        titleView.setText(getTitle2());

        ImageView rightBtn = (ImageView) view.findViewById(R.id.iv_title_bar_right);
        rightBtn.setImageResource(R.drawable.ico_sousuo);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
    }

    private void initSubjectList(View view) {
        final LinearLayout llView = (LinearLayout) view.findViewById(R.id.ll_view);
        // Runs from onCreateView, before onViewCreated clears targetTag, so the initial props and
        // the later jump event carry the same tag.
        View reactView = createReactView("subject");
        ReactNativeManager.replaceView(llView, reactView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_right: {
                Activity activity = getActivity();
                activity.overridePendingTransition(0, 0);
                // searchUrl stays null until the HelpWordsLoader callback has stored it.
                CommonWebviewActivity.start(activity, searchUrl);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check makes this a no-op when no React view was created. Dropping the reference
        // lets the root view be released with the fragment.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }

    /**
     * Delegates to BaseFragment, which returns when the fragment is detached. An
     * IllegalStateException that still escapes is logged instead of thrown.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (IllegalStateException e) {
            LogUtil.logException(TAG, e);
        }
    }

    /**
     * The tag comes from the "targetTab" argument first, then from the field set by setTargetTag.
     * The field is cleared once onViewCreated has sent it too, and the bundle is null when neither
     * is set.
     */
    public View createReactView(String moduleName) {
        String targetTab = getTargetTab();
        if (TextUtils.isEmpty(targetTab)) {
            targetTab = this.targetTag;
        }

        final Bundle bundle;
        if (!TextUtils.isEmpty(targetTab)) {
            bundle = new Bundle();
            bundle.putString("tagId", targetTab);
        } else {
            bundle = null;
        }

        // Kept in reactRootView so onDestroy can unmount it.
        reactRootView = ReactNativeManager.createReactRootView(getActivity(), moduleName, bundle);
        ((MutableContextWrapper) reactRootView.getContext()).setBaseContext(getActivity());
        return reactRootView;
    }

    private String getTargetTab() {
        final Bundle args = getArguments();
        // Null when there are no arguments or no "targetTab" key.
        return args != null ? args.getString("targetTab") : null;
    }

    private void fetchSearchUrl() {
        HelpWordsLoader.HelpWordsCallback callback = new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                // The load answers asynchronously, and a result that arrives after the fragment is
                // detached is dropped.
                if (isNotAdded()) {
                    return;
                }
                searchUrl = service.getPharmacySearchUrl();
            }
        };
        HelpWordsLoader.startLoad(callback);
    }

    /**
     * 跳转到指定标签页
     */
    public void gotoSubjectPage(String targetTag) {
        // The tag is sent as is, so a null or empty tag reaches the React listener unchanged.
        ReactNativeManager.emitEvent("gotoSubjectPageWithTagId", targetTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 11 is handled: it asks the React side to refresh with type
            // "settingLabel". Other codes fall through without effect.
            case 11: {
                WritableMap map = Arguments.createMap();
                map.putString("type", "settingLabel");
                ReactNativeManager.emitEvent("refreshData", map);
                break;
            }
        }
    }

    @Override
    public void setTitle2(String title) {
        super.setTitle2(title);
        // titleView is null until initTitleBar runs. An earlier title is only stored, and
        // initTitleBar shows it later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTargetTag(String targetTag) {
        this.targetTag = targetTag;
    }
}
