/*
 * Pull-to-refresh header that plays a frame animation from the animation_refresh drawable and
 * drives it from the PtrUIHandler callbacks. The animation starts when a refresh begins and stops
 * when the refresh completes or the header resets. Position changes and prepare events are
 * ignored.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendaro.nethospital.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {

    private AnimationDrawable animation;

    private ImageView headerImage;

    /**
     * Inflates the header layout into this view and keeps the image's drawable. The cast requires
     * animation_refresh to be an animation-list; otherwise it throws ClassCastException.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.header_refresh, this);
        headerImage = (ImageView) findViewById(R.id.iv_refresh_header);
        headerImage.setImageResource(R.drawable.animation_refresh);
        animation = (AnimationDrawable) headerImage.getDrawable();
    }

    public RefreshHeaderView(Context context) {
        // Passes null attributes and style 0 to the three-argument constructor, so both
        // constructors run initView.
        this(context, null, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        animation.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        animation.stop();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        animation.stop();
    }
}
