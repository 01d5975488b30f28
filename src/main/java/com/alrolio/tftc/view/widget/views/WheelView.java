package com.alrolio.tftc.view.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alrolio.tftc.view.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A turning wheel of items. The current item sits in the middle between two lines, with
 * visibleItems rows in view. A drag or fling turns the wheel; when it comes to rest it settles
 * on the nearest item. Changing listeners hear every change of the current item. The wheel stops
 * at its first and last item (it is not cyclic).
 */
public class WheelView extends View {

	private final int itemHeight;
	private final ViewRecycler recycler = new ViewRecycler(this);
	private final FlingScroller scroller;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	/** How far the items are moved down from the rest position of the current item, in pixels. */
	private int scrollingOffset;
	/** The views of the items around the current one; firstItem is the index of the first. */
	private LinearLayout itemsLayout;
	private int firstItem;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		linePaint.setColor(0xFFCCCCCC);
		scroller = new FlingScroller(context, new FlingScroller.ScrollListener() {
			@Override
			public void onScrollStart() {
			}

			@Override
			public void onScrolled(int delta) {
				doScroll(delta);
			}

			@Override
			public void onScrollStop() {
			}

			@Override
			public void onScrollFinished() {
				settle();
			}
		});
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		recycler.clearViews();
		if (itemsLayout != null) {
			itemsLayout.removeAllViews();
		}
		scrollingOffset = 0;
		invalidate();
	}

	public boolean isCyclic() {
		return false;
	}

	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index (kept within the items) the current item and tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int oldValue = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onWheelChanged(this, oldValue, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		return scroller.onTouchEvent(event);
	}

	/**
	 * Moves the items by delta pixels (down when positive); each whole item height moved makes
	 * the item before or after current.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		int steps = scrollingOffset / itemHeight;
		int target = currentItem - steps;
		if (target < 0) {
			steps = currentItem;
			target = 0;
		} else if (target > count - 1) {
			steps = currentItem - count + 1;
			target = count - 1;
		}
		int offset = scrollingOffset - steps * itemHeight;
		setCurrentItem(target);
		scrollingOffset = offset;
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Brings the wheel to rest on the nearest item once a drag or fling has ended.
	 */
	private void settle() {
		int offset = scrollingOffset;
		if (offset > itemHeight / 2) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2) {
			offset += itemHeight;
		}
		if (offset != 0) {
			doScroll(-offset);
		}
	}

	/**
	 * Puts the views of the items in and around view into itemsLayout, reusing the views of items
	 * that went out of view.
	 */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		final int first = Math.max(0, currentItem - visibleItems / 2 - 1);
		final int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + visibleItems / 2 + 1);
		firstItem = recycler.recycleItems(itemsLayout, firstItem, new RecycleFilter() {
			@Override
			public boolean accept(int index) {
				return index >= first && index <= last;
			}
		});
		if (itemsLayout.getChildCount() == 0) {
			firstItem = first;
		}
		for (int i = firstItem - 1; i >= first; i--) {
			itemsLayout.addView(itemView(i), 0);
			firstItem = i;
		}
		for (int i = firstItem + itemsLayout.getChildCount(); i <= last; i++) {
			itemsLayout.addView(itemView(i));
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
	}

	private View itemView(int index) {
		View view = viewAdapter.getItem(index, recycler.getFirstView(), itemsLayout);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			buildItems();
			int top = (currentItem - firstItem) * itemHeight - (getHeight() - itemHeight) / 2;
			canvas.save();
			canvas.translate(0, scrollingOffset - top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		int center = getHeight() / 2;
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
	}
}
