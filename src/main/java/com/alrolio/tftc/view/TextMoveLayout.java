package com.alrolio.tftc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A layout whose children are placed by their owner (with View.layout), such as a label that
 * moves along with a progress bar. Layout passes measure the children but leave them where they
 * were put.
 */
public class TextMoveLayout extends ViewGroup {

	public TextMoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
