package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

/** Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    /** Constants exported to JS; the base module has none. */
    public Map<String, Object> getConstants() {
        return null;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
