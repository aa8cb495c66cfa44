package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager (no JS engine on a JVM): creating the "React
 * context" builds the host's packages, so the app's own ReactPackage creates its native modules,
 * which the host can then call as JS would. The current activity is the one last resumed as host,
 * or else the activity of the most recently attached root view. With no JS to take the back key,
 * back goes straight to the default handler. Results, new intents and the developer menu are
 * only for JS or its tools, so they are dropped.
 */
public class ReactInstanceManager {

    private final ReactNativeHost host;
    /** Read (and written back) by the app through reflection, so it stays a non-null list. */
    private List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private ReactApplicationContext currentReactContext;
    private boolean hasStartedCreatingInitialContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public synchronized boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    public synchronized void createReactContextInBackground() {
        hasStartedCreatingInitialContext = true;
        recreateReactContextInBackground();
    }

    /** Runs at once on the calling thread: there is no bundle to load, only modules to create. */
    public synchronized void recreateReactContextInBackground() {
        ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
        nativeModules.clear();
        for (ReactPackage reactPackage : host.getPackages()) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
        }
        currentReactContext = context;
        context.onHostResume(currentActivity);
    }

    public synchronized ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** The module JS reaches under this name, or null. */
    public synchronized NativeModule getNativeModule(String name) {
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        setCurrentActivity(activity);
    }

    public void onHostPause(Activity activity) {
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (backBtnHandler == activity) {
            backBtnHandler = null;
        }
        if (activity == currentActivity) {
            setCurrentActivity(lastRootViewActivity());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void showDevOptionsDialog() {
    }

    /** Tells JS of the back key, as RN does; no JS takes it, so the default back action runs. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler;
        synchronized (this) {
            if (currentReactContext != null) {
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("hardwareBackPress", null);
            }
            handler = backBtnHandler;
        }
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    synchronized void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        setCurrentActivity(findActivity(rootView.getContext()));
    }

    synchronized void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
        if (findActivity(rootView.getContext()) == currentActivity) {
            setCurrentActivity(lastRootViewActivity());
        }
    }

    private void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    private Activity lastRootViewActivity() {
        for (int i = mAttachedRootViews.size() - 1; i >= 0; i--) {
            Activity activity = findActivity(mAttachedRootViews.get(i).getContext());
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
