/*
 * Loads a drugstore page with the stored longitude and latitude added as parameters. The page can
 * close the activity through a finish listener, and a load error hides the web view and shows a
 * toast. Geolocation prompts and other permission requests are granted only when the requester has
 * the same scheme, host and port as the loaded page, as decided by isPageOrigin; everything else
 * is refused.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 附近药店
 */
@Deprecated
public class AroundDrugStoreActivity extends BaseActivity {

    private HJWebView webView;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_around_drugstore);
        super.onCreate(savedInstanceState);
        // loadWithLocation needs both webView from initViews and this url, so it runs after both
        // are set.
        url = getIntent().getStringExtra("url");
        loadWithLocation();
    }

    @Override
    protected void initViews() {
        webView = (HJWebView) findViewById(R.id.wv_around_drug_store);
        setupWebView(webView);
        webView.setFinishListener(new JavaScriptObject.FinishListener() {
            @Override
            public void doFinish() {
                AroundDrugStoreActivity.this.finish();
            }
        });
    }

    private void setupWebView(HJWebView webView) {
        webView.setWebViewClient(new HJWebViewClient(MyApplication.getAppContext(), webView){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //页面出错时,使当前webview不可见
                view.setVisibility(View.GONE);
                Toast.makeText(AroundDrugStoreActivity.this, "网络服务不可用", Toast.LENGTH_SHORT).show();
            }
        });
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    private void loadWithLocation() {
        Map<String, String> map = new HashMap<>();
        // Missing preferences give empty strings, so the page still loads, just with empty
        // coordinates.
        String longitude = PreferenceHelper.getPreferences().getString("key_location_logitude","");
        String latitude = PreferenceHelper.getPreferences().getString("key_location_latiude","");
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        webView.loadUrlWithParams(url, true, map);
    }

    @Override
    public void onBackPressed() {
        if (!webView.goBack()) {
            super.onBackPressed();
        }
    }

    private boolean isPageOrigin(Uri origin) {
        if (origin == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        // Scheme and host compare case-insensitively and port exactly. getPort is -1 when no port
        // is written, so an origin that spells out its default port does not match a page address
        // that omits it.
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(origin.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(origin.getHost())
                && page.getPort() == origin.getPort();
    }

    private class MyWebChromeClient extends WebChromeClient implements NoProguard {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (origin != null && isPageOrigin(Uri.parse(origin))) {
                // invoke(origin, true, true) allows access and retains the decision for that
                // origin; the refusal retains nothing.
                callback.invoke(origin, true, true);
            } else {
                callback.invoke(origin, false, false);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @CallSuper
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (isPageOrigin(request.getOrigin())) {
                // Grants every resource the request names, but only for the page's own origin.
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }
}
