// Stand-in for the GestureLockView library (com.wangnan.library), which isn't served: written for
// this app, with just the members it calls. Draws the cells and the connecting line of a
// GestureLockView: grey rings at rest, blue filled dots when touched, red ones in the error state.
package com.wangnan.library.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AliPayPainter {
    public static final int NORMAL = 0;
    public static final int PRESSED = 1;
    public static final int ERROR = 2;

    private static final int[] COLORS = {0xFF9EA3AE, 0xFF2F7BE5, 0xFFFD2D21};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void drawCell(Canvas canvas, float x, float y, float radius, int status) {
        paint.setColor(COLORS[status]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 12f + 1f);
        canvas.drawCircle(x, y, radius, paint);
        if (status != NORMAL) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius / 3f, paint);
        }
    }

    /** Joins the points {x0, y0, x1, y1, ...} in order. */
    public void drawLine(Canvas canvas, float[] points, int count, float radius, int status) {
        paint.setColor(COLORS[status]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8f + 1f);
        for (int i = 2; i + 1 < count; i += 2) {
            canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
        }
    }
}
