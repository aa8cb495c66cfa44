/*
 * GridView that keeps its current layout: code that changes its contents must call
 * requestLayoutNow to have it measured and laid out again.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridView_H extends GridView {

    public GridView_H(Context context) {

        super(context);
    }

    public GridView_H(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Layout requests are ignored; requestLayoutNow() forces one.
    @Override
    public void requestLayout() {

    }
    public void requestLayoutNow(){
        super.requestLayout();
    }
}
