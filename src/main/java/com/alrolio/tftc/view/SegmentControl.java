package com.alrolio.tftc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of segments, one of them selected. The segments are the child views the layout puts in
 * it, in order; a tap on one selects it and reports its index to the listener.
 */
public class SegmentControl extends LinearLayout {

	private OnSegmentControlClickListener listener;

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedIndex(index);
					if (listener != null) {
						listener.onSegmentControlClick(index);
					}
				}
			});
		}
	}

	public void setSelectedIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		this.listener = listener;
	}

	public interface OnSegmentControlClickListener {
		void onSegmentControlClick(int index);
	}
}
