package com.c.a.c.a;

import com.c.a.b.b_2;

/**
 * Stand-in for the RequestCallBack of the obfuscated xUtils-like HTTP client (not served): the
 * events of one request, all called on the main thread.
 */
public abstract class d_2<T> {

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(com.c.a.c.d_2<T> responseInfo);

    public abstract void onFailure(b_2 error, String msg);
}
