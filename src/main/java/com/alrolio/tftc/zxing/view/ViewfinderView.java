/*
 * On each redraw, draws a centred square three fifths of the shorter side, with translucent black
 * outside it and a blue outline; drawViewfinder only requests that redraw.
 */
package com.alrolio.tftc.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview: darkens it outside the square in the middle where the code is to
 * be held, and frames that square.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080 by 1920 view gives side 648, left 216, top 636, right 864 and bottom
        // 1284.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // The four rectangles tile the outside without overlapping: full-width bands above and
        // below, and side strips only between top and bottom, so nothing is darkened twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        // The one Paint is shared by both passes, so its style and colour are reset before each
        // use.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF3285E3);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
