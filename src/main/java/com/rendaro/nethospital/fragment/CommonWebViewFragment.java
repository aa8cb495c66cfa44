/*
 * Shows the "url" argument in an HJWebView, with a title bar configured from the arguments or,
 * after recreation, from saved state. The view is inflated and configured once; the first
 * onViewCreated loads the URL, and later view creations reuse the loaded page. The inner web
 * client decides title bar visibility at each page start. The bar is either forced on or hidden
 * and shown per URL by UrlBuilder, and it is shown again after a load error if the URL rule hid
 * it. The chrome client copies the page title into the bar when no fixed title is set, and a later
 * resume reloads the page when the login state has changed.
 */
package com.rendaro.nethospital.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendaro.common.util.UrlBuilder;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

/**
 * 使用通用WebView
 */
public class CommonWebViewFragment extends BaseFragment implements View.OnClickListener {
	private final static String TAG = CommonWebViewFragment.class.getSimpleName();
	private View rootView;
	/**
	 * Stays true until the first URL load in onViewCreated. After that, onCreateView returns the
	 * existing rootView and web view untouched.
	 */
	private boolean firstCreate = true;
	private ViewGroup titleBar;
	private TextView titleText;

	private HJWebView webView;
	private boolean pullToRefresh;
	private boolean progressBarDisabled;
	private boolean forceShowTitleBar = false;

	private boolean showTitleBar;
	/**
	 * 隐藏标题栏左边的返回按钮
	 */
	private boolean hideTitleBarLeftButton;
	private boolean lastLoginState;

	/**
	 * Starts empty but takes whatever "fixedTitle" holds, which is null when the key is absent.
	 * TextUtils.isEmpty treats both as no fixed title and lets page titles through.
	 */
	private String fixedTitle = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (firstCreate) {
			rootView = inflater.inflate(R.layout.fragment_webview_common, container, false);
			webView = (HJWebView) rootView.findViewById(R.id.webview_common_fragment);

			final Bundle args;
			// Saved state wins over arguments, and it holds the flags, the fixed title and the
			// title icon setting.
			if (savedInstanceState == null) {
				args = getArguments();
			} else {
				args = savedInstanceState;
			}
			initTitleBar(rootView, args);

			// Defaults when keys are missing: pull to refresh is off and the progress bar is
			// disabled, because "disableProgressBar" defaults to true.
			pullToRefresh = args.getBoolean("pull2Refresh", false);
			progressBarDisabled = args.getBoolean("disableProgressBar", true);
			showTitleBar = args.getBoolean("mShowTitleBar");
			hideTitleBarLeftButton = args.getBoolean("hideTitleBarLeftButton");

			// The clients read this fragment's flags, fixedTitle and title views at each page
			// event.
			webView.setWebViewClient(new CommonWebViewClient(getActivity(), webView));
			webView.setWebChromeClient(new CommonWebChromeClient(getActivity(), webView));
			webView.setEnabledRefresh(pullToRefresh);
			webView.setDisableProgressBar(progressBarDisabled);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The web view's own lifecycle follows the fragment's: it is resumed here and paused in
		// onPause.
		webView.onResume();
	}

	@Override
	protected void onReResume() {
		super.onReResume();
		// Compares against the state recorded at view creation or at the last change. For example,
		// a user logged out when the view was made and logged in on return gives false != true, so
		// the page reloads once; the next resume with no change does nothing.
		boolean currentLoginState = MyApplication.checkLogin(false);
		if (lastLoginState != currentLoginState) {
			lastLoginState = currentLoginState;
			webView.reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that onCreateView reads, so a recreated instance rebuilds the same
		// title bar and flags. The icon flag has no field, so it is copied from the arguments and
		// is false when there are none.
		outState.putBoolean("pull2Refresh", pullToRefresh);
		outState.putBoolean("disableProgressBar", progressBarDisabled);
		outState.putBoolean("mShowTitleBar", showTitleBar);
		outState.putBoolean("hideTitleBarLeftButton", hideTitleBarLeftButton);
		outState.putBoolean("mForceShowTitleBar", forceShowTitleBar);
		outState.putString("fixedTitle", fixedTitle);
		Bundle arguments = getArguments();
		outState.putBoolean("showTitleBarIcon", arguments != null && arguments.getBoolean("showTitleBarIcon"));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Recorded on every view creation, not only the first, so onReResume compares against the
		// latest view's login state.
		lastLoginState = MyApplication.checkLogin(false);
		if (firstCreate) {
			loadUrlFromArguments();
			firstCreate = false;
		}
	}

	private void initTitleBar(View view, Bundle args) {
		titleBar = ViewUtils.findView(view, R.id.title_bar);
		titleText = ViewUtils.findView(titleBar, R.id.tv_title_bar_title);
		// Without arguments or saved state, the bar stays hidden and both flags are false.
		if (args == null) {
			// 默认不需要显示title bar
			forceShowTitleBar = false;
			showTitleBar = false;
			titleBar.setVisibility(View.GONE);
		} else {
			forceShowTitleBar = args.getBoolean("mForceShowTitleBar");
			showTitleBar = args.getBoolean("mShowTitleBar");
			fixedTitle = args.getString("fixedTitle");
			titleText.setText(fixedTitle);

			// 当强行显示标题栏时，忽略showTitleBar的设置
			if (forceShowTitleBar || showTitleBar) {
				titleBar.setVisibility(View.VISIBLE);

				// The left button closes the host activity through onClick unless
				// "hideTitleBarLeftButton" is set. The icon is shown only inside a visible bar.
				View ivLeft = view.findViewById(R.id.iv_title_bar_left);
				boolean hideLeftButton = args.getBoolean("hideTitleBarLeftButton");
				if (hideLeftButton) {
					ivLeft.setVisibility(View.GONE);
				} else {
					ivLeft.setVisibility(View.VISIBLE);
					ivLeft.setOnClickListener(this);
				}
				boolean showTitleBarIcon = args.getBoolean("showTitleBarIcon");
				if (showTitleBarIcon) {
					view.findViewById(R.id.iv_title_bar_icon).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void loadUrlFromArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			String url = arguments.getString("url");
			// Each load path here resumes the web view before loading, as loadUrl and reload also
			// do. With no arguments, nothing is loaded.
			webView.onResume();
			webView.loadUrlWithParams(url, true, null);
		}
	}

	/**
	 * Does nothing before onCreateView has created the web view; the same holds for reload.
	 */
	public void loadUrl(String url) {
		if (webView != null) {
			webView.onResume();
			webView.loadUrl(url);
		}
	}

	public void reload() {
		if (webView != null) {
			webView.onResume();
			webView.reload();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			finishActivity();
			break;
		}
	}

	/**
	 * Calls BaseFragment's guarded version, and any IllegalStateException that still escapes is
	 * logged.
	 */
	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (IllegalStateException e) {
			LogUtil.logException(TAG, e);
		}
	}

	private class CommonWebViewClient extends HJWebViewClient implements NoProguard {
		private final UrlBuilder mWebViewUtils = new UrlBuilder();
		/**
		 * Holds the last URL-based decision from onPageStarted, so the error handler can undo it.
		 */
		private boolean shouldHideTitleBar;

		CommonWebViewClient(Context ctx, HJWebView webView) {
			super(ctx, webView);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// forceShowTitleBar wins over the URL rule. With neither flag set, the bar is left as
			// it is.
			if (forceShowTitleBar) {
				titleBar.setVisibility(View.VISIBLE);
			} else if (showTitleBar) {
				shouldHideTitleBar = mWebViewUtils.shouldHideTitleBar(MyApplication.getAppContext(), url);
				if (shouldHideTitleBar) {
					titleBar.setVisibility(View.GONE);
				} else {
					titleBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Both error callbacks, the older code-based one and the request-based one, funnel
			// into one handler.
			onReceivedError();
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			onReceivedError();
		}

		private void onReceivedError() {
			// Shows the bar again only when the URL rule had hidden it, so an error page is
			// displayed under the bar.
			if (showTitleBar && shouldHideTitleBar) {
				titleBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private class CommonWebChromeClient extends HJWebChromeClient implements NoProguard {
		CommonWebChromeClient(Context ctx, HJWebView webView) {
			super(ctx, webView);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Uses the page title only when showTitleBar is set, the load had no error and there
			// is no fixed title; a bar shown only by forceShowTitleBar keeps its fixed text. For
			// example, with showTitleBar true, fixedTitle null and page title "Help", the bar
			// shows "Help"; with fixedTitle "FAQ", it keeps "FAQ".
			boolean useFrontPageTitle = showTitleBar && !mHjWebView.isReceivedError();
			if (useFrontPageTitle && TextUtils.isEmpty(fixedTitle)) {
				titleText.setText(title);
			}
		}
	}
}
