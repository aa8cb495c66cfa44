/*
 * Base screen for React Native content. It forwards lifecycle, activity-result, key, back,
 * new-intent and permission events to a ReactDelegate. The delegate is built in the constructor.
 * onCreate gives it the intent's type extra and the subclass's launch options, and only then calls
 * its onCreate. Back, key-up and new-intent events fall back to the default handling only when the
 * delegate reports it did not handle them.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.rendaro.nethospital.util.ReactDelegate;

/**
 * The Base activity to be used for all ReactNative activities rendering content within the
 * nethospital App.
 */
public abstract class ReactBaseActivity extends BaseActivity implements
        DefaultHardwareBackBtnHandler,
        PermissionAwareActivity {

    private final ReactDelegate reactDelegate;

    /**
     * createDelegate is called from the constructor. An override therefore runs before any
     * subclass field initializers and must not rely on them.
     */
    protected ReactBaseActivity() {
        reactDelegate = createDelegate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type and launch options must reach the delegate before its onCreate runs.
        setupDelegate();
        reactDelegate.onCreate(savedInstanceState);
    }

    private void setupDelegate() {
        reactDelegate.setType(getActivityType());
        reactDelegate.setLaunchOptions(getLaunchOptions());
    }

    protected final String getActivityType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        reactDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactDelegate.onDestroy();
    }

    protected ReactDelegate createDelegate() {
        return new ReactDelegate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The base key handling runs only when the delegate returns false.
        return reactDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!reactDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when the JavaScript side does not handle back. It calls super rather
        // than onBackPressed so the event does not loop back into the delegate.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The base handling runs only when the delegate did not consume the intent.
        if (!reactDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        reactDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        reactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Launch options handed to the React delegate.
     */
    @Nullable
    protected abstract Bundle getLaunchOptions();

}
