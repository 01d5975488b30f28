// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it and the stand-in's charts call. The cross a touched chart
// draws through the touch point: the vertical line (X) and the horizontal one (Y), each shown or
// not.
package cn.limc.androidcharts.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class CrossLines {
    private boolean displayCrossXOnTouch = true;
    private boolean displayCrossYOnTouch = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setDisplayCrossXOnTouch(boolean display) {
        displayCrossXOnTouch = display;
    }

    public void setDisplayCrossYOnTouch(boolean display) {
        displayCrossYOnTouch = display;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /** Draws the lines that are shown through the point, within the area. */
    public void draw(Canvas canvas, PointF point, RectF area) {
        if (displayCrossXOnTouch) {
            float x = Math.max(area.left, Math.min(area.right, point.x));
            canvas.drawLine(x, area.top, x, area.bottom, paint);
        }
        if (displayCrossYOnTouch) {
            float y = Math.max(area.top, Math.min(area.bottom, point.y));
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
    }
}
