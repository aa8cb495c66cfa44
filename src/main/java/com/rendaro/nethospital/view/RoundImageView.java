/*
 * ImageView that draws with transparent rounded corners. Each frame it renders the normal view
 * into an offscreen ARGB bitmap. It then clears the four corner regions outside quarter-ellipses
 * with radii radiusX and radiusY, using a DST_OUT paint, and draws the bitmap onto the real
 * canvas. The radii come from the view's styleable attributes in pixels, or are 5 dp when the view
 * is built in code.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rendaro.nethospital.R;

public class RoundImageView extends ImageView {
    /**
     * Pixel radii once initAttributes has run. From XML, a missing attribute leaves 5 px. From
     * code, 5 is scaled by density: with density 2.75, 5 × 2.75 = 13.75, which the compound
     * assignment truncates to 13.
     */
    private int radiusX = 5;
    private int radiusY = 5;
    private Paint maskPaint;
    private Paint drawPaint;

    public RoundImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // Indexes 0 and 1 are the first two entries of R.styleable.RoundImageView, read as the
            // horizontal and vertical radius.
            radiusX = typedArray.getDimensionPixelSize(0, radiusX);
            radiusY = typedArray.getDimensionPixelSize(1, radiusY);
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX *= density;
            radiusY *= density;
        }

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        // With DST_OUT, each pixel the mask covers loses as much alpha as the mask has. An opaque
        // mask therefore clears it fully; the white colour matters only for its alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        drawPaint = new Paint();
        drawPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh bitmap the size of the view is allocated on every draw call.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temporary = new Canvas(bitmap);
        // Drawing through super.draw rather than onDraw puts background, image and foreground into
        // the bitmap, so all of them get masked.
        super.draw(temporary);
        drawTopLeftCorner(temporary);
        drawTopRightCorner(temporary);
        drawBottomLeftCorner(temporary);
        drawBottomRightCorner(temporary);

        // drawPaint has no transfer mode, so normal source-over blending lets whatever lies behind
        // show through the cleared corners.
        canvas.drawBitmap(bitmap, 0, 0, drawPaint);
        // The bitmap is used for this one frame only. On a software canvas it is released right after
        // drawing; a hardware canvas renders later, so the bitmap is left to the garbage collector.
        if (!canvas.isHardwareAccelerated()) {
            bitmap.recycle();
        }
    }

    /**
     * Outline from (0, radiusY) to the corner (0, 0), then to (radiusX, 0). The arc of the ellipse
     * in box (0, 0, 2·radiusX, 2·radiusY) runs from its top point at -90° back 90° to its left
     * point, closing the corner piece outside the curve. For example, with both radii 10 it clears
     * the area between (0, 0) and the circle centred at (10, 10).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        // The arc starts at the ellipse's bottom point (radiusX, height) at 90° and sweeps to its
        // left point (0, height − radiusY) at 180°, matching the path's start.
        path.arcTo(new RectF(0, getHeight() - 2 * radiusY, radiusX * 2 + 0, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        // The arc starts at the ellipse's right point (width, height − radiusY) at 0° and sweeps
        // to its bottom point (width − radiusX, height) at 90°, bounding the bottom-right corner
        // piece.
        path.arcTo(new RectF(getWidth() - 2 * radiusX, getHeight() - 2 * radiusY, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        // The arc starts at the ellipse's top point (width − radiusX, 0) at -90° and sweeps to its
        // right point (width, radiusY) at 0°, which is where the path began.
        path.arcTo(new RectF(getWidth() - 2 * radiusX, 0, getWidth(), radiusY * 2 + 0), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }
}
