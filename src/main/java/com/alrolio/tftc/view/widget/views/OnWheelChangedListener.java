package com.alrolio.tftc.view.widget.views;

/**
 * Hears each change of a wheel's current item.
 */
public interface OnWheelChangedListener {

	void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
