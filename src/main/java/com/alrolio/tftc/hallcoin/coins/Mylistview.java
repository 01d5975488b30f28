/*
 * ListView that reports a height fitting all its rows instead of the height its parent offers, by
 * replacing the height constraint passed to onMeasure.
 */
package com.alrolio.tftc.hallcoin.coins;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class Mylistview extends ListView {

    public Mylistview(Context context) {
        super(context);
    }

    public Mylistview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mylistview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Mylistview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大可用高度测量，使列表展开显示全部条目
        int realHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE>>2 is the largest size a MeasureSpec can hold, because its top two
        // bits store the mode; AT_MOST with that size lets ListView add up the heights of all its
        // rows.
        super.onMeasure(widthMeasureSpec, realHeight);
    }
}
