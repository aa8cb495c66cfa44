package com.facebook.react.bridge;

/** Stand-in for React Native's NativeModule: a Java module that JS reaches by its name. */
public interface NativeModule {

    String getName();
}
