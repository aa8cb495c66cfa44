package com.tencent.av.opengl.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the Tencent AV SDK's GLView (not served): a lightweight view drawn by its
 * GLRootView. It has bounds, a visibility (0 shown, 1 hidden) and a background colour, which the
 * root view paints; no video is drawn.
 */
public class GLView {

    private static final int VISIBLE = 0;

    protected GLRootView mRootView;
    private final Rect bounds = new Rect();
    private int visibility = VISIBLE;
    private int backgroundColor;

    public void layout(int left, int top, int right, int bottom) {
        boolean changed = bounds.left != left || bounds.top != top || bounds.right != right || bounds.bottom != bottom;
        bounds.set(left, top, right, bottom);
        onLayout(changed, left, top, right, bottom);
        invalidate();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        invalidate();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void invalidate() {
        if (mRootView != null) {
            mRootView.invalidate();
        }
    }

    void attachTo(GLRootView rootView) {
        mRootView = rootView;
    }

    void render(Canvas canvas, Paint paint) {
        if (visibility == VISIBLE) {
            paint.setColor(backgroundColor);
            canvas.drawRect(bounds, paint);
        }
    }
}
