/*
 * ViewPager the user cannot swipe, whose height follows its children and the number of known
 * devices. Both constructors replace the pager's private scroller, by reflection, with one that
 * always animates over 700 ms, and set a height cap of three title heights. onMeasure sums the
 * children's natural heights and adds room for extra devices. It then clamps the sum to the cap
 * and measures with that exact height.
 */
package com.hpplay.link;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.happly.link.R;

import java.lang.reflect.Field;

public class HpplayWrapContentHeightViewPager extends ViewPager {

    /**
     * Cap on the measured height: three times the 51dp title dimension in pixels, for example 3 ×
     * 153 px = 459 px at density 3.
     */
    private int maxHeight = 0;
    private Context context;

    public HpplayWrapContentHeightViewPager(Context context) {
        super(context);
        this.context = context;
        try {
            // If mScroller is missing or cannot be set, the exception is ignored and the default
            // scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedDurationScroller scroller = new FixedDurationScroller(context, sInterpolator);
            field.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

        // Set after the scroller swap here but before it in the other constructor; the order does
        // not matter since neither step reads the other.
        maxHeight = (int) (3 * context.getResources().getDimension(
                R.dimen.layout_title_height_51dp));
    }

    public HpplayWrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        maxHeight = (int) (3 * context.getResources().getDimension(
                R.dimen.layout_title_height_51dp));
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedDurationScroller scroller = new FixedDurationScroller(context, sInterpolator);
            field.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * 重写ViewPager类的onTouchEvent方法，禁用viewpager滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means swipes neither move pages nor are taken
        // from children, so pages change only through code.
        return false;
    }

    // 重写ViewPager类的onInterceptTouchEvent，不拦截子控件上的事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // count comes from the shared DeviceManager list, not from this pager's children.
        int count = com.hpplay.util.DeviceManager.getInstance().getDevices().size();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each child report its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += child.getMeasuredHeight();
        }
        // Two devices add one title height and three or more add two. For example, children
        // totalling 100 px with 3 devices at 153 px per title give 406 px, under the 459 px cap;
        // getDimension's float is cut to int by +=.
        if (count == 2) {
            height += context.getResources().getDimension(R.dimen.layout_title_height_51dp);
        } else if (count >= 3) {
            height += 2 * context.getResources().getDimension(R.dimen.layout_title_height_51dp);
        }
        if (height > maxHeight) {
            height = maxHeight;
        }
        // EXACTLY makes the ViewPager use this computed height whatever the layout asks for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Scroller whose startScroll ignores any requested duration and always animates over 700 ms.
     */
    class FixedDurationScroller extends Scroller {
        private int duration = 700;
        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration argument is shadowed by the field through this.duration.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
