package com.facebook.react.bridge;

/** Stand-in for React Native's ReadableMap: a JS object passed to or from native code. */
public interface ReadableMap {

    String getString(String name);
}
