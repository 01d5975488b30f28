/*
 * A ViewPager that sizes its height to its tallest child and only pages by swipe after
 * setScrollable(true). dispatchTouchEvent decides per event who gets the gesture: two-finger or
 * mainly horizontal movement goes to the pager and stops the parent from intercepting, while
 * mainly vertical movement is refused and the parent may intercept.
 */
package com.alrolio.tftc.newadd.activity.kline.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DepthViewPager extends ViewPager {
    private boolean scrollable = false;

    public DepthViewPager(Context context) {
        super(context);
    }

    public DepthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Start point of the current gesture, used to measure each move.
     */
    int downX = 0;
    int downY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // x and y stay 0 except on a move, so a down or up passes the 0 >= 0 test and always
        // reaches the pager.
        int x = 0;
        int y = 0;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                x = (int) (event.getX() - downX);
                y = (int) (event.getY() - downY);
                break;
        }

        if (event.getPointerCount() == 2 || Math.abs(x) >= Math.abs(y)) {
            getParent().requestDisallowInterceptTouchEvent(true);

            return super.dispatchTouchEvent(event);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        // Mainly vertical one-finger moves are refused here so an ancestor can scroll.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children keep their touches unless paging is enabled.
        return scrollable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // Each child is measured with unlimited height to find its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int h = child.getMeasuredHeight();

            if (h > height) {
                height = h;
            }
        }

        // E.g. children of 300 and 450 px make the pager exactly 450 px tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
