/*
 * Draws the scan overlay on every draw pass. It lays out a centred square frame three fifths of
 * the view's shorter side, a translucent mask over the four bands around it, green L-shaped corner
 * marks and one line across the frame's middle. The frame is recomputed from the current width and
 * height in each onDraw, so drawViewfinder only has to invalidate.
 */
package com.rendaro.nethospital.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫码取景框：中间方框之外半透明遮罩，方框四角描边，中间一条扫描线
 */
public final class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xff00c853;
    private static final int CORNER_LENGTH_DIVISOR = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Worked example: a 1080×1920 view gives side 1080*3/5 = 648. The frame then spans x
        // 216..864 and y 636..1284.
        int side = Math.min(width, height) * 3 / 5;
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setColor(MASK_COLOR);
        // The top and bottom bands cover the full width, and the side bands cover only the frame's
        // height, so no pixel is masked twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        int corner = side / CORNER_LENGTH_DIVISOR;
        // The floor of 2 px keeps the marks visible on small views. With side 648, corner is 648/8
        // = 81 and thickness is 648/60 = 10.
        int thickness = Math.max(2, side / 60);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - corner, frame.right, frame.bottom, paint);

        int middle = frame.centerY();
        // The line runs between the corner marks' inner edges. With thickness 10 it covers
        // middle-5 to middle+6.
        canvas.drawRect(frame.left + thickness, middle - thickness / 2, frame.right - thickness,
                middle + thickness / 2 + 1, paint);
    }

    /**
     * 重新绘制取景框
     */
    public void drawViewfinder() {
        invalidate();
    }
}
