package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.rendaro.nethospital.helper.DensityUtil;

import org.c.d.d_2;

import java.util.List;

/**
 * A view that hosts charts of the chart library: a subclass draws them in a(Canvas) and lists them
 * in a().
 */
public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Left, top, right and bottom padding in px that line and bar charts leave for axes and titles. */
    protected int[] getBarLnDefaultSpadding() {
        Context context = getContext();
        return new int[]{(int) DensityUtil.dpToPx(context, 40), (int) DensityUtil.dpToPx(context, 60),
                (int) DensityUtil.dpToPx(context, 20), (int) DensityUtil.dpToPx(context, 40)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        a(canvas);
    }

    public abstract void a(Canvas canvas);

    public abstract List<d_2> a();
}
