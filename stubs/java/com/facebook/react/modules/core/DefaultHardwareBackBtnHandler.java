package com.facebook.react.modules.core;

/** Stand-in for React Native's DefaultHardwareBackBtnHandler: back handling when JS does not take it. */
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
