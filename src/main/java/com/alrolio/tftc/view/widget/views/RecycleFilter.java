package com.alrolio.tftc.view.widget.views;

/**
 * Tells ViewRecycler which item indexes keep their views.
 */
public interface RecycleFilter {

	boolean accept(int index);
}
