// Stand-in for the app's volume chart on the Android-Charts library (cn.limc.androidcharts), which
// isn't served: written for this app, with just the members it calls. Each stick is a bar from its
// low to its high in the stick's own colour, with the moving-average lines over them.
package cn.limc.androidcharts.XXViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.limc.androidcharts.entity.ColoredStickEntity;
import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.view.SlipStickChart;

import java.util.List;

public class XXMAColoredSlipStickChart extends SlipStickChart {

    public XXMAColoredSlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineData(List<LineEntity<DateValueEntity>> lineData) {
        lines = lineData;
        invalidate();
    }

    @Override
    protected void drawStick(Canvas canvas, int i, float left, float right) {
        ColoredStickEntity stick = (ColoredStickEntity) stickData.get(i);
        stickPaint.setColor(stick.getColor());
        canvas.drawRect(left, y(stick.getHigh()), right, Math.max(y(stick.getLow()), y(stick.getHigh()) + 1), stickPaint);
    }
}
