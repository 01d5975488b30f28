/*
 * NestedScrollView that decides on each move whether to take the gesture from its children,
 * leaving mainly sideways drags to them while claiming vertical ones.
 */
package com.alrolio.tftc.newadd.activity.kline.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KLineScrollView extends NestedScrollView {
    private int scrollOffset = 0;
    boolean shouldIntercept = false;
    private int moveX;
    private int moveY;
    private int downX;
    private int downY;

    public KLineScrollView(@NonNull Context context) {
        super(context);
    }

    public KLineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                break;

            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();

                // True for vertical travel with at most 25 px sideways drift, for no sideways
                // drift, or for over 25 px vertical travel; e.g. 40 px right and 10 px down stays
                // with the child.
                shouldIntercept = moveY - downY != 0 && Math.abs(moveX - downX) <= 25 || (moveX - downX) == 0 || Math.abs(moveY - downY) > 25;

                break;
        }

        // The flag is cleared after reading, so each decision uses only the current event; a down
        // always returns false, and the superclass's intercept logic is not consulted.
        boolean intercept = shouldIntercept;
        shouldIntercept = false;

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
