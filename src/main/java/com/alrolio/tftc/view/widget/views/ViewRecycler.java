/*
 * Keeps item views taken out of a WheelView's LinearLayout for reuse. recycleItems removes
 * children whose item index the filter rejects and files them in currentViews, or in cachedViews
 * when the index is outside the adapter range on a non-cyclic wheel. getFirstView and
 * getFirstCachedView each remove and return the oldest view of their pool, or null when it is
 * empty.
 */
package com.alrolio.tftc.view.widget.views;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {
	private WheelView wheel;

	/**
	 * 存储移出有效范围的条目
	 */
	private List<View> cachedViews;

	/**
	 * 存储回收的有效范围内条目视图
	 */
	private List<View> currentViews;

	/**
	 * 构造函数
	 *
	 * @param wheel
	 */
	public ViewRecycler(WheelView wheel) {
		this.wheel = wheel;
	}

	private View pollFirstView(List<View> views) {
		if (views != null && views.size() > 0) {
			View view = views.get(0);
			views.remove(0);
			return view;
		}
		return null;
	}

	/**
	 * Creates the list when null, so callers must store the returned list back into their field.
	 */
	private List<View> appendToList(View view, List<View> viewList) {
		if (viewList == null) {
			viewList = new LinkedList<View>();
		}
		viewList.add(view);
		return viewList;
	}

	/**
	 * 添加view到缓存
	 */
	private void recycleView(View view, int itemIndex) {
		int count = wheel.getViewAdapter().getItemsCount();
		if ((itemIndex < 0 || itemIndex >= count) && !wheel.isCyclic()) {
			cachedViews = appendToList(view, cachedViews);
		} else {
			while (itemIndex < 0) {
				itemIndex += count;
			}
			itemIndex %= count;
			currentViews = appendToList(view, currentViews);
		}
	}

	/**
	 * 回收指定范围item，不在范围内的则移除
	 *
	 * @param layout
	 * @param firstItem
	 * @param recycle   过滤器
	 * @return 第一个显示item索引
	 */
	public int recycleItems(LinearLayout layout, int firstItem, RecycleFilter recycle) {
		int index = firstItem;
		// i advances only past kept children, since each removal shifts the rest down, while index
		// tracks the item of every child. firstItem grows only while the leading child is removed,
		// so children for items 5, 6, 7 with only 5 rejected return 6.
		for (int i = 0; i < layout.getChildCount(); ) {
			if (!recycle.accept(index)) {
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				if (i == 0) {
					++firstItem;
				}
			} else {
				++i;
			}
			++index;
		}
		return firstItem;
	}

	public View getFirstView() {
		return pollFirstView(currentViews);
	}

	public View getFirstCachedView() {
		return pollFirstView(cachedViews);
	}

	public void clearViews() {
		if (currentViews != null) {
			currentViews.clear();
		}
		if (cachedViews != null) {
			cachedViews.clear();
		}
	}

}
