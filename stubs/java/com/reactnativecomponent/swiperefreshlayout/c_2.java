package com.reactnativecomponent.swiperefreshlayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the React Native swipe-refresh component's package (not served): it offers only a
 * view for JS to render, which cannot run on a JVM, so it adds no native modules.
 */
public class c_2 implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
