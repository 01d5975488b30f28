/*
 * Draws a polyline through the values given to setValue, then an outlined circle at each point,
 * both in the colour from setBrokenLineColor. Every setter stores its value and calls invalidate,
 * so onDraw recomputes all points from the current size, margins and range; no point is cached
 * between draws. Defaults are a 0 to 1 range, width 1 strokes and black.
 */
package com.alrolio.tftc.newadd.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A broken-line chart of a row of values, spread evenly across the view inside the given margins:
 * the minimum value lies on the bottom margin and the maximum on the top one. Each point gets a
 * circle of the given radius (none at radius 0).
 */
public class CurveChart extends View {

    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int radius;
    private int circleWidth = 1;
    /**
     * Values outside minValue..maxValue land beyond the top or bottom margin.
     */
    private float maxValue = 1f;
    private float minValue;
    private int lineWidth = 1;
    private int lineColor = Color.BLACK;
    /**
     * Starts empty, so onDraw draws nothing before setValue.
     */
    private float[] values = new float[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CurveChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBrokenLineLTRB(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        invalidate();
    }

    public void setMaxVlaue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setBrokenLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setBrokenLineColor(int colorRes) {
        lineColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setValue(float[] values) {
        this.values = values;
        invalidate();
    }

    private float pointX(int i) {
        float width = getWidth() - marginLeft - marginRight;
        // Spreads the points evenly: width 300, margins 10 and 10 and four values put point 1 at
        // 10 + 280 × 1/3 ≈ 103.3; a single value sits on the left margin.
        return values.length > 1 ? marginLeft + width * i / (values.length - 1) : marginLeft;
    }

    private float pointY(int i) {
        float height = getHeight() - marginTop - marginBottom;
        // Flips the axis because canvas y grows downward: height 200, no margins, range 0..10 and
        // value 5 give y = 200 - 0.5 × 200 = 100.
        return marginTop + height - (values[i] - minValue) / (maxValue - minValue) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.length == 0) {
            return;
        }
        // The shared Path is reset on each draw, so points from an earlier draw never remain.
        path.reset();
        path.moveTo(pointX(0), pointY(0));
        for (int i = 1; i < values.length; i++) {
            path.lineTo(pointX(i), pointY(i));
        }
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, paint);
        if (radius > 0) {
            // Circles reuse the same stroke paint and colour, changing only the stroke width.
            paint.setStrokeWidth(circleWidth);
            for (int i = 0; i < values.length; i++) {
                canvas.drawCircle(pointX(i), pointY(i), radius, paint);
            }
        }
    }
}
