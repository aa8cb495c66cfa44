package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count badge shown over the top-right corner of a target view: the target is wrapped in a
 * FrameLayout that also holds this TextView. Hidden until show().
 */
public class BadgeView extends TextView {

    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_PADDING_H_DIP = 5;
    private static final int DEFAULT_PADDING_V_DIP = 1;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;

    private int badgeMarginH;
    private int badgeMarginV;

    public BadgeView(Context context, View target) {
        super(context);
        badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
        badgeMarginV = badgeMarginH;

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dipToPixels(DEFAULT_CORNER_RADIUS_DIP));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding(dipToPixels(DEFAULT_PADDING_H_DIP), dipToPixels(DEFAULT_PADDING_V_DIP),
                dipToPixels(DEFAULT_PADDING_H_DIP), dipToPixels(DEFAULT_PADDING_V_DIP));
        setVisibility(View.GONE);

        attachTo(target);
    }

    /**
     * Puts a FrameLayout in the target's place (same index and layout params) holding the target
     * and this badge.
     */
    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, targetParams);
        // A 0 size (weighted in a LinearLayout) now belongs to the container; the target fills it.
        container.addView(target, new FrameLayout.LayoutParams(
                targetParams.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : targetParams.width,
                targetParams.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : targetParams.height));
        container.addView(this);
        applyMargin();
    }

    /**
     * Offsets (pixels) of the badge from the container's right and top edges.
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        badgeMarginH = horizontal;
        badgeMarginV = vertical;
        applyMargin();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyMargin() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, badgeMarginV, badgeMarginH, 0);
        setLayoutParams(params);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
