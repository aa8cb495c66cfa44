package com.rendaro.nethospital.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.PermissionListener;
import com.rendaro.nethospital.activity.ReactBaseActivity;

/**
 * Does the React Native work of a ReactBaseActivity (like RN's ReactActivityDelegate): shows the
 * page named by the type in a root view from ReactNativeManager and passes the activity's
 * lifecycle, results, keys and permission answers to the shared ReactInstanceManager.
 */
public class ReactDelegate {

    private final ReactBaseActivity activity;
    private String type;
    private Bundle launchOptions;
    private ReactRootView reactRootView;
    private PermissionListener permissionListener;

    public ReactDelegate(ReactBaseActivity activity) {
        this.activity = activity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;
    }

    public void onCreate(Bundle savedInstanceState) {
        reactRootView = ReactNativeManager.createReactRootView(activity, type, launchOptions);
        activity.setContentView(reactRootView);
    }

    public void onPause() {
        getReactInstanceManager().onHostPause(activity);
    }

    public void onResume() {
        getReactInstanceManager().onHostResume(activity, activity);
    }

    public void onDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        getReactInstanceManager().onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The menu key opens React Native's developer menu when developer support is on.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (ReactNativeManager.getReactNativeHost().getUseDeveloperSupport()
                && keyCode == KeyEvent.KEYCODE_MENU) {
            getReactInstanceManager().showDevOptionsDialog();
            return true;
        }
        return false;
    }

    /**
     * Back goes to the React page first; it hands back to the activity's
     * invokeDefaultOnBackPressed when it does not handle it.
     */
    public boolean onBackPressed() {
        getReactInstanceManager().onBackPressed();
        return true;
    }

    public boolean onNewIntent(Intent intent) {
        getReactInstanceManager().onNewIntent(intent);
        return true;
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ReactNativeManager.getReactNativeHost().getReactInstanceManager();
    }
}
