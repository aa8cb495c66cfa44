package com.facebook.react.bridge;

/** Stand-in for React Native's ReadableArray: a JS array passed to native code (parameter type only). */
public interface ReadableArray {
}
