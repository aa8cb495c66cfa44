/*
 * Callback contract reporting only whether a login attempt succeeded.
 */
package com.rendaro.nethospital.callback;

public interface LoginCallback2 {
    void whenLoginBack(boolean isLoginSuccess);
}
