package com.alrolio.tftc.newadd.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same chart as CurveChart, under the name of the depth screen's second chart.
 */
public class CurveChart_two extends CurveChart {

    public CurveChart_two(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
