package com.facebook.react.bridge;

/** Stand-in for React Native's WritableMap: a map native code fills to send to JS. */
public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
