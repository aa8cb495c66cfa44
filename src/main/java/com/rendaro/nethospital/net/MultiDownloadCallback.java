/*
 * Runs one file download through com.c.a.a_2 and repeats each of its events to a primary callback
 * and then to a list of extra callbacks. The url and target path fixed at construction are used by
 * download. Extra callbacks can be added or swapped, while the primary callback is set only by the
 * constructor.
 */
package com.rendaro.nethospital.net;

import com.c.a.a_2;
import com.c.a.b.b_2;
import com.c.a.c.a.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiDownloadCallback {

    private final List<d_2> listeners = new ArrayList<>();
    private d_2 primaryCallback = null;
    private String url = null;
    private String filePath = null;

    /**
     * The extra list is copied, so later changes to the caller's list do not affect this object.
     */
    public MultiDownloadCallback(String url, String target, d_2 primary, List<d_2> extra) {
        this.url = url;
        this.filePath = target;
        this.primaryCallback = primary;
        if (extra != null && !extra.isEmpty()) {
            listeners.addAll(extra);
        }
    }

    public void addCallback(d_2 d) {
        if (d != null) {
            listeners.add(d);
        }
    }

    /**
     * Swaps only the extra callbacks; the primary stays, and a null argument changes nothing.
     */
    public void replaceCallbacks(d_2 d) {
        if (d != null) {
            listeners.clear();
            listeners.add(d);
        }
    }

    public void download() {
        a_2 http = new a_2();
        // Each event goes to primaryCallback first, then to the extra callbacks in the order they
        // were added.
        http.a(url, filePath, new d_2<File>() {
            @Override
            public void onCancelled() {
                primaryCallback.onCancelled();
                for (d_2 d : listeners) {
                    d.onCancelled();
                }
            }

            @Override
            public void onStart() {
                primaryCallback.onStart();
                for (d_2 d : listeners) {
                    d.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                primaryCallback.onLoading(total, current, isUploading);
                for (d_2 d : listeners) {
                    d.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onSuccess(com.c.a.c.d_2<File> response) {
                primaryCallback.onSuccess(response);
                for (d_2 d : listeners) {
                    d.onSuccess(response);
                }
            }

            @Override
            public void onFailure(b_2 exception, String desc) {
                primaryCallback.onFailure(exception, desc);
                for (d_2 d : listeners) {
                    d.onFailure(exception, desc);
                }
            }


        });
    }

    @Override
    public String toString() {
        return url;
    }

}
