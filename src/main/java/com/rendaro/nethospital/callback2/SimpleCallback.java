package com.rendaro.nethospital.callback2;

/**
 * The simple callback.
 */
public interface SimpleCallback {
    /**
     * Called with no arguments and returns nothing; the action carries no result.
     */
    void onAction();
}
