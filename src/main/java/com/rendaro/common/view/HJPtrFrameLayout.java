/*
 * A pull-to-refresh container that, in each of its three constructors, creates a RefreshHeaderView
 * and installs it both as the header view and as a UI handler. The same header is therefore shown
 * while pulling and also receives the frame's refresh callbacks.
 */
package com.rendaro.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rendaro.nethospital.view.RefreshHeaderView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * The app's pull-to-refresh frame: a PtrFrameLayout with the animated RefreshHeaderView as its header.
 */
public class HJPtrFrameLayout extends PtrFrameLayout {

    public HJPtrFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public HJPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HJPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Both calls are needed: setHeaderView only places the view, while addPtrUIHandler registers
     * it for the frame's state callbacks.
     */
    private void initViews() {
        RefreshHeaderView header = new RefreshHeaderView(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }
}
