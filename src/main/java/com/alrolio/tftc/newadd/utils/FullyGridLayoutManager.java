package com.alrolio.tftc.newadd.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that lays out all of its rows when its list wraps its content, so a grid inside a
 * scrolling screen shows every item (the grid's automatic measuring does this).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
