package com.alrolio.tftc.newadd;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. Its page is chosen by the tab bar only, which nothing on the pager
 * updates, so the pager does not turn on a swipe.
 */
public class BaseViewpager extends ViewPager {

    public BaseViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
