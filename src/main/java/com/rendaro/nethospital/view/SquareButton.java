/*
 * A Button that first measures normally and then sets both dimensions to the larger of the two, so
 * the button is always square.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SquareButton extends Button {

    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        makeSquare();
    }

    /**
     * Must run after super.onMeasure so that the measured sizes exist; for example, a 120x80
     * measurement becomes 120x120.
     */
    private void makeSquare() {
        final int measuredWidthA = getMeasuredWidth();
        final int measuredHeightA = getMeasuredHeight();
        final int sizeA = measuredWidthA >= measuredHeightA ? measuredWidthA
                : measuredHeightA;
        setMeasuredDimension(sizeA, sizeA);
    }

}
