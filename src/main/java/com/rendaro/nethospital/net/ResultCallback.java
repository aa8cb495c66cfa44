/*
 * Single-method callback that receives a result which may be null.
 */
package com.rendaro.nethospital.net;

import android.support.annotation.Nullable;

public interface ResultCallback<T> {
    void onResult(@Nullable T t);
}
