/*
 * ListView that measures itself to the height of all its items rather than a bounded viewport, so
 * it lays out every row and has nothing left to scroll.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScroolListView extends ListView {
    public NoScroolListView(Context context) {
        super(context);
    }

    public NoScroolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScroolListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Measure with an unbounded AT_MOST height so every item is laid out.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
        // MeasureSpec; the top two bits hold AT_MOST.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
