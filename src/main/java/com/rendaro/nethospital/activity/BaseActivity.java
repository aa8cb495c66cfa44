/*
 * Base screen for the app's activities. It registers each instance with MyApplication and reports
 * resumes and pauses to MobclickAgent. On every resume it saves app activity and, at most every 30
 * minutes, resends the push client id. Subclasses build their views in initViews, which onCreate
 * runs before the framework onCreate, then send requests through BaseRequest with one shared
 * loading dialog. Legacy requests hand the raw response to a listener; the default handler here
 * stores its outcome in fields for subclasses. A reload page can replace the default content view,
 * and its retry button restores that view and fires the queued listeners once.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.rendaro.common.rn.RnUpdateManager;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.service.ReceiverService;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.HospitalWifiAccess;
import com.rendaro.nethospital.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述：基类activity
 */
public abstract class BaseActivity extends FragmentActivity implements HttpParseListener {

    /**
     * These three fields hold the outcome of the last response handled by onParseHttpResponse;
     * each call overwrites them, so a subclass reads them right after calling super.
     */
    @Deprecated
    protected boolean requestSucceeded = false;
    @Deprecated
    protected String errorMessage;
    /**
     * Assigned only on success, so after a failed response it still holds the previous payload.
     */
    @Deprecated
    protected JsonElement responseData = null;

    /**
     * At most one dialog is referenced at a time; showLoadingDialog dismisses the old one before
     * replacing it.
     */
    protected Dialog loadingDialog;
    /**
     * True from onCreate until the first onResume, so onFirstResume runs once per instance.
     */
    private boolean firstResume;
    /**
     * Listeners waiting for the next retry click on the reload page; each one is called once and
     * then dropped.
     */
    private final List<View.OnClickListener> retryListeners = new ArrayList<>();
    /**
     * Root of the subclass layout, taken from the content frame after initViews;
     * restoreContentView swaps back to it.
     */
    private View defaultContentView;
    /**
     * Inflated on the first reload page and reused by later calls.
     */
    private View reloadContentView;
    /**
     * Read by showLoading, so setDialogCancelable affects only dialogs shown after it is called.
     */
    private boolean dialogCancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstResume = true;
        MyApplication.addActivity(this);
        // initViews runs before super.onCreate, so a subclass must call setContentView before
        // calling this onCreate, or its findViewById calls return null.
        initViews();
        super.onCreate(savedInstanceState);
        // Records the layout the subclass installed, so the reload page can later be swapped back
        // for it.
        defaultContentView = showNetworkErrorDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Both run on every resume; syncClientId limits itself to one send per 30 minutes.
        registerPushClient();
        syncClientId();
        if (firstResume) {
            firstResume = false;
            onFirstResume();
        } else {
            onSubsequentResume();
        }
        RnUpdateManager.getInstance().checkOnResume(this);
    }

    /**
     * Called on the first resume after onCreate.
     */
    @CallSuper
    protected void onFirstResume() {
    }

    /**
     * Called on every later resume.
     */
    @CallSuper
    protected void onSubsequentResume() {
    }

    /**
     * Set title text for title bar.
     */
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(text);
    }

    /**
     * Do init jobs before super.onCreate :)
     */
    protected abstract void initViews();

    public void setBackButtonVisible(Boolean isVisible) {
        // True only wires the click to finish and keeps the layout's visibility, while false hides
        // the button.
        if (isVisible) {
            findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
    }

    public void setRightButtonVisible(Boolean isVisible) {
        // Unlike the left button, true also makes this one visible; its click finishes the
        // activity as well.
        if (isVisible) {
            ImageView view = (ImageView) findViewById(R.id.iv_title_bar_right);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
    }

    protected void sendRequest(String url, Map<String, String> data, ResponseCallback responseCallback) {
        sendRequestWithLoading(url, data, responseCallback, true);
    }

    protected void sendRequestWithLoading(String url, Map<String, String> data, ResponseCallback responseCallback, boolean withDialog) {
        // While the activity is finishing no dialog is shown, but the request is still sent.
        if (withDialog && !isFinishing()) {
            showLoading();
        }

        // Nothing in this method closes the dialog shown above; the code handling the response
        // must do that, for example by calling dismissLoading.
        new BaseRequest().post(url, data, responseCallback);
    }

    @Deprecated
    protected void sendLegacyRequest(String url, Map<String, String> data, HttpParseListener httpParseListener) {
        // Unlike the other senders, this one shows the dialog even while the activity is
        // finishing.
        showLoading();

        List<HttpParseListener> httpParseListenerList = new ArrayList<>();
        // A null listener gives an empty list rather than a list holding null.
        if (httpParseListener != null) {
            httpParseListenerList.add(httpParseListener);
        }
        new BaseRequest().requestMultipart(url, data, null, httpParseListenerList);
    }

    @Deprecated
    protected void sendLegacyRequestWithLoading(String url, Map<String, Object> data, HttpParseListener httpParseListener, boolean withDialog) {
        if (withDialog && !isFinishing()) {
            showLoading();
        }

        List<HttpParseListener> httpParseListenerList = new ArrayList<>();
        if (httpParseListener != null) {
            httpParseListenerList.add(httpParseListener);
        }
        new BaseRequest().requestForm(url, data, httpParseListenerList);
    }

    @Deprecated
    protected void sendLegacyRequestWithLoadingDialog(String url, Map<String, Object> data, HttpParseListener httpParseListener) {
        sendLegacyRequestWithLoading(url, data, httpParseListener, true);
    }

    protected void showLoading() {
        showLoadingDialog(dialogCancelable);
    }

    protected void showLoadingDialog(boolean cancelable) {
        if (!isFinishing()) {
            // Any earlier dialog is dismissed before a new one replaces the reference.
            dismissLoading();
            loadingDialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
            // show comes before setContentView because an AlertDialog builds its own content when
            // it is first shown, which would replace the custom layout set earlier.
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.dialog);
        }
    }

    protected void dismissLoading() {
        // Does nothing when there is no dialog or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.logException("BaseActivity", e);
            }
        }
    }

    protected void setDialogCancelable(boolean cancelable) {
        this.dialogCancelable = cancelable;
    }

    @Override
    protected void onPause() {
        // The dialog is closed before pausing so it is not left open on a window that may go away.
        dismissLoading();
        super.onPause();
        MobclickAgent.onPause(this);
        // A finishing activity leaves the app list here already; onDestroy removes it again, so
        // removeActivity can run twice for one instance.
        if (isFinishing()) {
            MyApplication.removeActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        dismissLoading();

        HttpRequestResponse httpRequestResponse = new BaseRequest().parseResponse(response);
        requestSucceeded = httpRequestResponse.result;
        errorMessage = httpRequestResponse.error;
        // A JSON null payload becomes Java null, so subclasses only need to test responseData !=
        // null.
        if (requestSucceeded) {
            responseData = httpRequestResponse.data;
            if (responseData.isJsonNull()) {
                responseData = null;
            }
        }
    }

    /**
     * 返回此页面的名称，默认为空
     *
     * @return 页面名称
     */
    public String getPageName() {
        return "";
    }

    /**
     * The value this page was opened for, e.g. an article or consultation id. MainReceiver
     * compares it with a push target to reuse the page on top. Empty by default.
     */
    public String getPageId() {
        return "";
    }

    protected void connectHospitalWifi() {
        new HospitalWifiAccess(this).accessMatchingWifi();
    }

    public void registerPushClient() {
        AppApi.saveAppActive(this.getApplicationContext());
    }

    public void syncClientId() {
        String clientId = AppUtils.getPushClientId();
        // With no client id the stored time is reset to 0, so the id is sent at once when it
        // becomes available.
        if (TextUtils.isEmpty(clientId)) {
            PreferenceHelper.setLong("key_update_clientId", 0L);
        } else {
            long currentTime = System.currentTimeMillis();
            // Whole minutes since the last send, truncated by integer division. A stored 0 gives a
            // huge value, so the first id goes out at once; a send 29 min 59 s ago gives 29 and is
            // skipped, while 30 min gives 30 and sends.
            long l = (currentTime - PreferenceHelper.getPreferences().getLong("key_update_clientId", 0L)) / (1000 * 60);
            if (l >= 30) {
                // The time is stored when the send is started, not when it completes.
                PreferenceHelper.setLong("key_update_clientId", currentTime);
                ReceiverService.startWithClientId(this, clientId);
            }
        }
    }

    // ////////////////////////////////////////////////////供子类调用的方法///////////////////////////////////////////////////

    /**
     * 显示重新加载界面, 点击重新加载按钮后调用 onRetryClicked
     */
    public final void showDefaultReloadPage() {
        showReloadPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
    }

    /**
     * 显示重新加载界面,同时注册重新加载回调
     *
     * @param retryListener 重新加载事件监听器, 为null时不注册
     */
    public final void showReloadPage(View.OnClickListener retryListener) {
        // Listeners pile up across calls until a retry click consumes them, so adding the same
        // listener twice makes it run twice.
        if (retryListener != null) {
            retryListeners.add(retryListener);
        }

        // Compared by identity with the view now shown, so a second call while the reload page is
        // up only queues the listener.
        if (showNetworkErrorDialog() != reloadContentView) {
            if (reloadContentView != null) {
                setContentView(reloadContentView);
            } else {
                // First time only: install the reload layout, keep its root and copy the default
                // view's title bar state onto it.
                setContentView(R.layout.activity_reload);
                reloadContentView = showNetworkErrorDialog();
                submitRegistration();
            }
        }
    }

    /**
     * The title is copied when the default layout has a title text view and either no title_bar
     * view or a visible one. In that case the back button calls onBackPressed only if the default
     * one is visible, and is hidden otherwise. In every other case the reload page's whole title
     * bar is hidden. The reload layout must contain title_bar, tv_title_bar_title,
     * iv_title_bar_left and btn_view_reload.
     */
    private void submitRegistration() {
        View titleBar = defaultContentView.findViewById(R.id.title_bar);
        TextView defaultTitle = (TextView) defaultContentView.findViewById(R.id.tv_title_bar_title);
        View childTitleBar = reloadContentView.findViewById(R.id.title_bar);
        if ((titleBar == null || titleBar.getVisibility() == View.VISIBLE) && defaultTitle != null) {
            //初始化标题
            TextView childTitle = (TextView) reloadContentView.findViewById(R.id.tv_title_bar_title);
            childTitle.setText(defaultTitle.getText());

            View ivTitleLeft = defaultContentView.findViewById(R.id.iv_title_bar_left);
            if (ivTitleLeft != null && ivTitleLeft.getVisibility() == View.VISIBLE) {
                reloadContentView.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                reloadContentView.findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
            }
        } else {
            childTitleBar.setVisibility(View.GONE);
        }

        reloadContentView.findViewById(R.id.btn_view_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default view is restored before the listeners run, so a listener that calls
                // showReloadPage again brings the reload page back.
                restoreContentView();

                // Looping over a copy lets listeners add to retryListeners during onClick. remove
                // drops the first equal entry, so if listener A re-adds itself, [A, A] loses the
                // older A and the new one waits for the next click.
                Iterator<View.OnClickListener> it = new ArrayList<>(retryListeners).iterator();
                while (it.hasNext()) {
                    View.OnClickListener next = it.next();
                    next.onClick(view);
                    retryListeners.remove(next);
                }
            }
        });
    }

    /**
     * Returns the first child of the android.R.id.content frame, which is the root of the layout
     * setContentView last installed, or null if there is none.
     */
    private View showNetworkErrorDialog() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 恢复默认内容界面
     */
    protected final void restoreContentView() {
        // Identity check so the default view is not reinstalled while it is already shown.
        if (showNetworkErrorDialog() != defaultContentView) {
            setContentView(defaultContentView);
        }
    }

    /**
     * 点击了重新加载以后的回调
     */
    @CallSuper
    protected void onRetryClicked() {
        restoreContentView();
    }
}
