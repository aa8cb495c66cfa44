/*
 * Base class for React Native screens. Each instance is added to MyApplication's activity list,
 * and each resume and pause is reported to the analytics agent. Every resume also reports app
 * activity and may re-upload the push client id. Subclasses supply initBeforeCreate, which runs
 * before the React activity's own onCreate. They can override onFirstResume and onResumed, which
 * split resumes into the first one and all later ones. request can show a blocking dialog before
 * posting a form through BaseRequest, and dismissDialog, also called from onPause, hides that
 * dialog.
 */
package com.rendaro.nethospital.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactFragmentActivity;
import com.google.gson.JsonElement;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public abstract class RnBaseActivity extends ReactFragmentActivity implements HttpParseListener {

    protected Dialog dialog;

    protected boolean loaded = false;
    protected JsonElement data = null;

    private View  contentView;
    private final List<View.OnClickListener> clickListeners = new ArrayList<>();
    private boolean firstResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set here, so an activity recreated after a configuration change treats its
        // next resume as the first one again.
        this.firstResume = true;
        MyApplication.addActivity(this);
        initBeforeCreate();
        super.onCreate(savedInstanceState);

        contentView = findContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        saveAppActive();
        updateClientId();

        if (firstResume) {
            firstResume = false;
            onFirstResume();
        } else {
            onResumed();
        }
    }

    @CallSuper
    protected void onFirstResume() {

    }

    @CallSuper
    protected void onResumed() {

    }

    protected void request(String url, Map<String, Object> params, HttpParseListener listener, boolean canCancel) {
        // canCancel decides whether the loading dialog appears at all. No dialog is created while
        // the activity is finishing.
        if (canCancel && !isFinishing()) {
            dialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setContentView(R.layout.dialog);
        }

        // A null listener gives an empty list, so the response is not delivered anywhere.
        // updateClientId relies on this.
        final List<HttpParseListener> listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
        new BaseRequest().requestForm(url, params, listeners);
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.logException("BaseActivity", e);
            }
        }
    }

    @Override
    protected void onPause() {
        dismissDialog();
        super.onPause();
        MobclickAgent.onPause(this);

        // A finishing activity is removed here and again in onDestroy.
        if (isFinishing()) {
            MyApplication.removeActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }


    public void saveAppActive() {
        AppApi.saveAppActive(getApplicationContext());
    }

    public void updateClientId() {
        String clientId = AppUtils.getPushClientId();

        if (!TextUtils.isEmpty(clientId)) {
            long now = System.currentTimeMillis();
            long lastTime = PreferenceHelper.getPreferences().getLong("key_update_clientId", 0);
            // The time since the last upload is counted in whole minutes, and the id is sent only
            // at 30 minutes or more. For example, 29 minutes 59 seconds gives 29 and is skipped.
            // With no stored time the default 0 gives a very large difference, so the first call
            // uploads.
            long diff = (now - lastTime) / 1000 / 60;

            if (diff >= 30) {
                // The timestamp is saved before the request is sent, so an upload that fails still
                // waits another 30 minutes.
                PreferenceHelper.setLong("key_update_clientId", now);
                Map<String, Object> params = new HashMap<>();

                params.put("clientId", clientId);
                request("/api/common/updateClientId", params, null, false);
            }
        }
    }

    /**
     * Holds a name and URL pair, and isWifi matches the name against an SSID exactly and
     * case-sensitively.
     */
    class WIFI implements NoProguard {
        String name = "";
        String url = "";

        boolean isWifi(String ssid) {
            return name.equals(ssid);
        }

        @Override
        public String toString() {
            return name + ":" + url;
        }
    }

    protected abstract void initBeforeCreate();


    /**
     * Returns the first child of the content frame, which is the root of the layout that was set.
     * It is null if nothing was set.
     */
    private View findContentView() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        return viewGroup.getChildAt(0);
    }

}
