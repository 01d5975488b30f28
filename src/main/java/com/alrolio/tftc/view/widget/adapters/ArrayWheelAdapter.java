/*
 * Turns each array element into a centred single-line TextView for a WheelView, and reuses a
 * TextView handed back as convertView.
 */
package com.alrolio.tftc.view.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the items of an array on a wheel, one line of text each.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		// A reused view keeps the style it was given when it was created, and only its text
		// changes; a convertView of any other kind is set aside and a new view is built.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine();
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			view.setTextColor(0xFF333333);
		}
		view.setText(String.valueOf(items[index]));
		return view;
	}
}
