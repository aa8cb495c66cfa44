package com.tencent.av.opengl.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent AV SDK's GLViewGroup (not served): a GLView holding other GLViews. */
public class GLViewGroup extends GLView {

    private final List<GLView> children = new ArrayList<GLView>();
    private int rotation;

    public void addView(GLView child) {
        children.add(child);
        child.attachTo(mRootView);
        invalidate();
    }

    public void removeAllView() {
        for (GLView child : children) {
            child.attachTo(null);
        }
        children.clear();
        invalidate();
    }

    /** The display rotation in degrees, kept for the video render (which the stand-in does not draw). */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    void attachTo(GLRootView rootView) {
        super.attachTo(rootView);
        for (GLView child : children) {
            child.attachTo(rootView);
        }
    }

    @Override
    void render(Canvas canvas, Paint paint) {
        super.render(canvas, paint);
        for (GLView child : children) {
            child.render(canvas, paint);
        }
    }
}
