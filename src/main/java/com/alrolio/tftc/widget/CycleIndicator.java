/*
 * Draws a horizontal row of page dots, filling the current page's dot in one color and the rest in
 * another. Its size depends only on dot geometry and page count, because onMeasure ignores the
 * parent's specs; setPageCount requests a relayout and setCurrentPage a redraw.
 */
package com.alrolio.tftc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CycleIndicator extends View {

	private Paint paint;

	private int pageCount;

	private int radius = 8;

	private int strokeWidth = 2;

	private int gap = 18;

	private int currentPage;

	public CycleIndicator(Context context) {
		super(context);
		initPaint();
	}

	public CycleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CycleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void drawDots(Canvas canvas) {

		for (int i = 0; i < pageCount; i++) {

			if (i == currentPage) {

				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(0xffc83935);
			} else {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(0xffffffff);
			}

			// Centers sit one radius-plus-stroke below the top and step by twice that plus gap;
			// with the defaults (8, 2, 18), dot i is at x = 10 + 38i, so 10, 48 and 86 for three
			// pages.
			canvas.drawCircle((radius + strokeWidth) * (i * 2 + 1) + gap * i, (radius + strokeWidth), radius, paint);
		}
	}

	private void initPaint() {
		int mainColor = 0xff2f82c8;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(mainColor);
	}

	protected int computeWidth() {
		// With the defaults and three pages this is 10*2*3 + 2*18 = 96, which is the right edge of
		// the last dot at 86 + 10.
		return (radius + strokeWidth) * 2 * pageCount + (pageCount - 1) * gap;
	}

	public void setCurrentPage(int pageNum) {
		currentPage = pageNum;
		postInvalidate();
	}

	protected int computeHeight() {
		return (radius + strokeWidth) * 2;
	}

	public int getGap() {
		return gap;
	}

	public int getRadius() {
		return radius;
	}

	public int getStokenWidth() {
		return strokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawDots(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(computeWidth(), computeHeight());
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		requestLayout();
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setStokenWidth(int stokenWidth) {
		this.strokeWidth = stokenWidth;
	}

}
