/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it has moved sideways past the
 * system touch slop, leaving horizontal swipes to its children.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefreshLayout extends SwipeRefreshLayout {

    private float downX;

    private int touchSlop;

    protected CustomSwipeToRefreshLayout() {
        super(null);
    }

    public CustomSwipeToRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture starts; each later move is measured against this x.
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                // Returning false leaves the event with the child. E.g. with a 16 px slop, a move
                // 20 px from the start goes to the child, while smaller moves fall through to the
                // refresh handling.
                if (Math.abs(curX - downX) > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
