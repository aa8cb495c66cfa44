package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rendaro.nethospital.R;

import in.srain.cube.views.ptr.d_2;
import in.srain.cube.views.ptr.f_2;
import in.srain.cube.views.ptr.a.a_2;

public class RefreshHeaderView extends FrameLayout implements f_2 {

    private AnimationDrawable animation;

    private ImageView headerImage;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.header_refresh, this);
        headerImage = (ImageView) findViewById(R.id.iv_refresh_header);
        headerImage.setImageResource(R.drawable.animation_refresh);
        animation = (AnimationDrawable) headerImage.getDrawable();
    }

    public RefreshHeaderView(Context context) {
        this(context, null, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void a(d_2 frame, boolean isUnderTouch, byte status, a_2 ptrIndicator) {

    }

    @Override
    public void b(d_2 frame) {

    }

    @Override
    public void c(d_2 frame) {
        animation.start();
    }

    @Override
    public void d(d_2 frame) {
        animation.stop();
    }

    @Override
    public void a(d_2 frame) {
        animation.stop();
    }
}
