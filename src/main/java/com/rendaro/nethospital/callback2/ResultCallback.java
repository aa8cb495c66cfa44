/*
 * Callback that receives a boolean outcome together with an Intent carrying result data.
 */
package com.rendaro.nethospital.callback2;

import android.content.Intent;

public interface ResultCallback {
    void onResult(boolean result, Intent data);
}
