package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Stand-in for React Native's ReactApplicationContext: the application context plus the activity
 * that hosts React, and the JS modules native code calls. No JS runs on a JVM, so the device event
 * emitter keeps each event for the host to read.
 */
public class ReactApplicationContext extends ContextWrapper {

    private final DeviceEventManagerModule.EventRecorder deviceEventEmitter =
            new DeviceEventManagerModule.EventRecorder();
    private volatile Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }
}
