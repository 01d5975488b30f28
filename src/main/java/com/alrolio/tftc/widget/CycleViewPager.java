/*
 * Lets a ViewPager loop around a caller's PagerAdapter: cycleAdapter wraps it and, when it has
 * more than one page, adds a boundary copy at each end. toRealPosition turns pager positions into
 * wrapped ones for adapter calls, getCurrentItem and the forwarded page callbacks, while
 * setCurrentItem shifts the other way. internalPageListener jumps silently off a boundary once
 * scrolling settles there.
 */
package com.alrolio.tftc.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {

	private PagerAdapter adapter;

	private OnPageChangeListener pageListener;

	/**
	 * With n wrapped pages the pager sees n + 2 positions while looping: 0 shows wrapped page n -
	 * 1, 1..n show 0..n - 1, and n + 1 shows page 0.
	 */
	private PagerAdapter cycleAdapter = new PagerAdapter() {

		private View firstCloneView;

		private View lastCloneView;

		@Override
		public int getItemPosition(Object object) {
			return adapter.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View clone = null;

			// Position 1 reuses a detached, previously prepared view of wrapped page 0, and
			// prepares a new view of the last wrapped page when none exists or the held one is
			// attached; position count - 2 mirrors this with the roles swapped.
			if (isLooping()) {

				if (position == 1) {

					if (firstCloneView != null && container.indexOfChild(firstCloneView) == -1) {
						clone = firstCloneView;
					}

					if (lastCloneView == null || container.indexOfChild(lastCloneView) != -1) {
						lastCloneView = (View) adapter.instantiateItem(container, adapter.getCount() - 1);
					}

				} else if (position == getCount() - 2) {

					if (lastCloneView != null && container.indexOfChild(lastCloneView) == -1) {
						clone = lastCloneView;
					}

					if (firstCloneView == null || container.indexOfChild(firstCloneView) != -1) {
						firstCloneView = (View) adapter.instantiateItem(container, 0);
					}

				}
			}

			if (clone == null) {
				clone = (View) adapter.instantiateItem(container, toRealPosition(position));
			} else {
				container.removeView(clone);
			}
			container.addView(clone);
			return clone;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			if (isLooping()) {
				return adapter.getCount() + 2;
			}
			if (adapter != null) {
				return adapter.getCount();
			}
			return 0;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (!isBoundary(position)) {
				adapter.setPrimaryItem(container, toRealPosition(position), object);
			}
		}

	};

	private OnPageChangeListener internalPageListener = new OnPageChangeListener() {

		Handler handler = new Handler();

		@Override
		public void onPageScrollStateChanged(final int position) {

			if (pageListener != null && !isBoundary(CycleViewPager.super.getCurrentItem())) {
				pageListener.onPageScrollStateChanged(position);
			}

		}

		@Override
		public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

			if (pageListener != null && !isBoundary(position)) {
				pageListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
			}

			// Once scrolling settles on a boundary, the pager jumps without animation to the page
			// it copies: with n = 3 (count 5), position 0 goes to 3 and position 4 goes to 1.
			// Posting makes the jump run after this callback returns, not inside the pager's
			// scroll dispatch.
			if (isLooping() && positionOffset == 0F) {
				handler.post(new Runnable() {

					@Override
					public void run() {

						if (position == 0) {
							CycleViewPager.super.setCurrentItem((cycleAdapter.getCount() - 2) % cycleAdapter.getCount(), false);

						} else if (position == cycleAdapter.getCount() - 1) {
							CycleViewPager.super.setCurrentItem(1, false);
						}
					}
				});
			}

		}

		@Override
		public void onPageSelected(int position) {

			if (pageListener != null && !isBoundary(position)) {
				pageListener.onPageSelected(toRealPosition(position));
			}

		}

	};

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CycleViewPager(Context context) {
		super(context);
		init();
	}

	// f(x) = ? , if looping , else x
	private int toRealPosition(int position) {

		// For n = 3, position 0 maps to 2, positions 1..3 map to 0..2, and position 4 maps to 0;
		// with looping off, positions pass through unchanged.
		if (isLooping()) {

			// f(0) = adapter.getCount() - 1
			if (position == 0) {
				position = adapter.getCount() - 1;
			}

			// f(x) = x - 1
			else if (position <= adapter.getCount()) {
				position -= 1;
			}

			// f(adapter.getCount() + 1) = 0
			else if (position > adapter.getCount()) {
				position = 0;
			}
		}
		return position;
	}

	private void init() {
		// Field initializers have run by now, so both objects exist; they stay installed for the
		// pager's lifetime, and later adapters and listeners are only held in fields.
		super.setAdapter(cycleAdapter);
		super.setOnPageChangeListener(internalPageListener);
	}

	private boolean isLooping() {

		if (adapter != null && adapter.getCount() > 1) {
			return true;
		}

		return false;
	}

	// f(x) = bool , either x = 0 or x = (adapter.getCount() + 2) - 1
	private boolean isBoundary(int position) {

		if (isLooping() && (position == 0 || position == cycleAdapter.getCount() - 1)) {
			return true;
		}

		return false;
	}

	@Override
	public int getCurrentItem() {
		return toRealPosition(super.getCurrentItem());
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {

		this.adapter = adapter;
		// The pager learns the new count before it is moved, or a laid-out pager throws.
		this.cycleAdapter.notifyDataSetChanged();

		// set (1) with pager
		if (isLooping()) {
			// Position 1 is wrapped page 0, so looping starts on the first real page, with the
			// last page's copy to its left.
			super.setCurrentItem(1);
		}
	}

	/**
	 * set (position + 1) with pager
	 */
	@Override
	public void setCurrentItem(int position) {

		super.setCurrentItem(isLooping() ? position + 1 : position);
	}

	/**
	 * set (position + 1) with pager or layout
	 */
	@Override
	public void setCurrentItem(int position, boolean smooth) {

		super.setCurrentItem(isLooping() ? position + 1 : position, smooth);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Only stored; internalPageListener stays registered with ViewPager and forwards callbacks
		// with wrapped positions, skipping boundary pages.
		pageListener = listener;
	}

}
