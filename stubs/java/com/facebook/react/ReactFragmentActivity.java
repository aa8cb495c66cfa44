package com.facebook.react;

import android.support.v4.app.FragmentActivity;

/** Stand-in for React Native's ReactFragmentActivity: the app's old RN base screen extends it. */
public abstract class ReactFragmentActivity extends FragmentActivity {
}
