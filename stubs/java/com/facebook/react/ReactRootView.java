package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for React Native's ReactRootView: an empty FrameLayout (no JS renders into it) that
 * keeps the module name and launch options it was started with and attaches to the manager.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle launchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle launchOptions) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.launchOptions = launchOptions;
        reactInstanceManager.attachRootView(this);
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            reactInstanceManager = null;
        }
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}
