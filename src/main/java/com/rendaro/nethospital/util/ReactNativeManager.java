/*
 * Keeps one lazily created ReactNativeHost for the whole app and builds ReactRootViews on it. Each
 * view starts with a launch Bundle of session, device and server values plus a page type.
 * replaceView places a view into an activity's container after taking it out of any earlier
 * parent. reloadBundle copies a downloaded bundle over the live one, promotes the stored version,
 * clears the root views attached to the instance manager by reflection and recreates the React
 * context. emitEvent sends named events to JavaScript when a React context exists.
 */
package com.rendaro.nethospital.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.rendaro.common.rn.RnBundlePaths;
import com.rendaro.common.rn.RnUpdateManager;
import com.rendaro.common.util.FileUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.net.ServerConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class ReactNativeManager {
    @SuppressLint("StaticFieldLeak")
    private static ReactNativeHost reactNativeHost;

    public static ReactNativeHost getReactNativeHost() {
        // Lazy creation takes no lock, so callers must stay on one thread for only one host to
        // exist.
        if (reactNativeHost == null) {
            reactNativeHost = createReactNativeHost();
        }
        return reactNativeHost;
    }

    @NonNull
    private static ReactNativeHost createReactNativeHost() {
        return new ReactNativeHost(MyApplication.getInstance()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected String getJSBundleFile() {
                LogUtil.logWarning("");
                return RnBundlePaths.BASE_BUNDLE_FILE;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // Registers the core React Native package and the package from
                // MyApplication.getRnPackage(), which emitEvent also asks for its RnModel.
                return Arrays.<ReactPackage>asList(
                        new MainReactPackage(),
                        MyApplication.getRnPackage(),
                        new com.reactnativecomponent.swiperefreshlayout.c_2()
                );
            }
        };
    }

    public static ReactRootView createReactRootView(@NonNull Context context,
                                                    @NonNull String page) {
        return createReactRootView(context, buildLaunchParams(page, null));
    }

    public static ReactRootView createReactRootView(@NonNull Context context,
                                                    @NonNull String page,
                                                    Bundle extraParams) {
        return createReactRootView(context, buildLaunchParams(page, extraParams));
    }

    private static ReactRootView createReactRootView(@NonNull Context context,
                                                     @Nullable Bundle launchParams) {
        // A MutableContextWrapper lets the view's base context be swapped later without recreating
        // the view.
        ReactRootView mReactRootView = new ReactRootView(new MutableContextWrapper(context));
        // Starting on the shared instance manager registers this view with it; detachRootViews
        // clears those registrations during a reload.
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(),
                "Maimiao",
                launchParams);
        return mReactRootView;
    }

    public static Bundle buildLaunchParams(@NonNull String page, @Nullable Bundle extraParams) {
        Bundle launchParams = new Bundle();
        launchParams.putString("sessionId", MyApplication.getSessionId());
        launchParams.putString("clientversion", MyApplication.getVersionName());
        launchParams.putString("deviceId", MyApplication.getImei());
        launchParams.putString("phoneModel", Build.BRAND + "_" + Build.MODEL);
        launchParams.putString("gBaseUrl", ServerConfig.getServerUrl());
        launchParams.putString("type", page);

        // extraParams are copied after the base keys, so a caller key such as type or sessionId
        // replaces the default value.
        if (extraParams != null && !extraParams.isEmpty()) {
            launchParams.putAll(extraParams);
        }

        return launchParams;
    }

    public static void attachToActivity(Activity activity, View rnView) {
        // The activity's layout must contain a FrameLayout with id rn_contaner; without it
        // contentParent is null and replaceView throws.
        FrameLayout contentParent = (FrameLayout) activity.findViewById(R.id.rn_contaner);

        replaceView(contentParent, rnView);
    }

    public static void replaceView(ViewGroup parentView, View rnView) {
        parentView.removeAllViews();

        // A view can have only one parent, so the parent already holding rnView is emptied first;
        // otherwise addView throws IllegalStateException.
        ViewGroup oldParent = (ViewGroup) rnView.getParent();
        if (oldParent != null) {
            oldParent.removeAllViewsInLayout();
        }

        parentView.addView(rnView);
    }

    private static void detachRootViews(ReactInstanceManager mReactInstanceManager)
            throws NoSuchFieldException, IllegalAccessException {
        // Reads the private mAttachedRootViews list by reflection; if the field is absent,
        // NoSuchFieldException reaches reloadBundle, which only prints it and carries on.
        Field field = mReactInstanceManager.getClass().getDeclaredField("mAttachedRootViews");
        field.setAccessible(true);
        List<ReactRootView> mAttachedRootViews = (List<ReactRootView>) field.get(mReactInstanceManager);
        for (ReactRootView reactRootView : mAttachedRootViews) {
            // Resetting the id to NO_ID matters because React Native refuses to attach a root view
            // whose id is already set when the new context re-attaches it.
            reactRootView.removeAllViews();
            reactRootView.setId(View.NO_ID);
        }

        field.set(mReactInstanceManager, mAttachedRootViews);
    }

    public static void reloadBundle() throws Exception {
        if (RnUpdateManager.getInstance().hasUpdatedBundle()) {
            long startTime = System.currentTimeMillis();

            clearImageCache();

            // copy an updated bundle data to a bundle directory.
            FileUtils.copyDirectoryPath(RnBundlePaths.UPDATED_DIR, RnBundlePaths.BUNDLE_DIR, true);

            FileUtils.deletePath(RnBundlePaths.UPDATED_DIR);

            // The pending version must be read before its key is blanked, so the promotion comes
            // first and the clear second.
            PreferenceHelper.setString("key_rn_bundle_version",
                    PreferenceHelper.getString("key_rn_bundle_new_version"));
            PreferenceHelper.setString("key_rn_bundle_new_version", "");

            ReactInstanceManager mReactInstanceManager = getReactNativeHost().getReactInstanceManager();
            try {
                detachRootViews(mReactInstanceManager);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Recreation runs only once the manager has begun creating a context.
            if (mReactInstanceManager.hasStartedCreatingInitialContext()) {
                mReactInstanceManager.recreateReactContextInBackground();
            }

            long cost = (System.currentTimeMillis() - startTime);
            // Logs elapsed time as seconds and millis, e.g. a cost of 1234 prints 1.234.
            LogUtil.logInfo((cost / 1000) + "." + (cost % 1000));
        }
    }

    private static void clearImageCache() {
        try {
            com.facebook.drawee.backends.pipeline.c_2.c().c();
        } catch (Exception e) {
        }
    }

    public static void emitEvent(String event) {
        emitEvent(event, "");
    }

    public static void emitEvent(String event, Object data) {
        RnModel rnModel = MyApplication.getRnPackage().getRnModel();
        // Events are dropped with a debug log, not queued, while there is no RnModel or the model
        // has no React context.
        if (rnModel == null) {
            LogUtil.logDebug("ReactNativeModel is null");
            return;
        }
        ReactApplicationContext reactContext = rnModel.getContext();
        if (reactContext == null) {
            LogUtil.logDebug("ReactApplicationContext is null");
            return;
        }

        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = null;
        try {
            // getJSModule can throw RuntimeException; that case is logged and the event is
            // dropped.
            jsModule = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (jsModule == null) return;
        } catch (RuntimeException e) {
            LogUtil.logDebug(e.toString());
            return;
        }
        jsModule.emit(event, data);
    }
}
