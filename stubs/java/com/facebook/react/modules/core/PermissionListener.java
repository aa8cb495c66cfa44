package com.facebook.react.modules.core;

/** Stand-in for React Native's PermissionListener: gets the result of a permission request. */
public interface PermissionListener {

    /** Returns true when this listener is done and may be dropped. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
