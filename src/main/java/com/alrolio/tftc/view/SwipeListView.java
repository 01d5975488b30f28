package com.alrolio.tftc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows hide a view of getRightViewWidth() pixels beyond their right edge. Dragging a
 * row to the left slides it over to show that view; let go past half the width and the row stays
 * open, otherwise it slides back. Touching another row closes the open one.
 */
public class SwipeListView extends ListView {

	private final int rightViewWidth;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean swiping;
	private View touchedRow;
	private View openRow;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (track(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Follows a row drag. Returns true while the gesture is a sideways drag of a row.
	 */
	private boolean track(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				int position = pointToPosition((int) downX, (int) downY);
				touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
				if (openRow != null && openRow != touchedRow) {
					openRow.scrollTo(0, 0);
					openRow = null;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					int start = touchedRow == openRow ? rightViewWidth : 0;
					int x = Math.max(0, Math.min(rightViewWidth, start - (int) dx));
					touchedRow.scrollTo(x, 0);
				}
				return swiping;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!swiping) {
					return false;
				}
				swiping = false;
				boolean open = touchedRow.getScrollX() > rightViewWidth / 2;
				touchedRow.scrollTo(open ? rightViewWidth : 0, 0);
				openRow = open ? touchedRow : null;
				return true;
		}
		return false;
	}
}
