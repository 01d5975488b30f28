/*
 * Generic BaseAdapter over a list the caller supplies and keeps, leaving getView to subclasses.
 * Positions double as item ids, and getItem reads the list while locking on it.
 */
package com.alrolio.tftc.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListItemAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context context;
	protected List<T> items;

	public ListItemAdapter(Context context, List<T> items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		synchronized (items) {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
