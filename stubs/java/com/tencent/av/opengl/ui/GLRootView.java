/*
 * Paints only the panes' background rectangles onto a plain Canvas, skipping them while paused; no
 * OpenGL surface or video frames are drawn.
 */
package com.tencent.av.opengl.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Tencent AV SDK's GLRootView (not served): an Android View that lays out its
 * content pane to its own size and paints the panes' backgrounds while not paused.
 */
public class GLRootView extends View {

    private final Paint paint = new Paint();
    private GLView contentPane;
    private boolean paused;

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentPane(GLView pane) {
        if (contentPane != null) {
            contentPane.attachTo(null);
        }
        contentPane = pane;
        if (pane != null) {
            pane.attachTo(this);
            if (getWidth() > 0) {
                pane.layout(0, 0, getWidth(), getHeight());
            }
        }
        invalidate();
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentPane != null) {
            contentPane.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentPane != null && !paused) {
            contentPane.render(canvas, paint);
        }
    }
}
