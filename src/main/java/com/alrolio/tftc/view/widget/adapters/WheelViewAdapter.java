package com.alrolio.tftc.view.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a wheel: how many there are, and the view that shows each one. A view the wheel
 * no longer shows may come back as convertView to be reused.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
