// Stand-in for the app's candle chart on the Android-Charts library (cn.limc.androidcharts), which
// isn't served: written for this app, with just the members it calls. Each stick is a candle (a
// wick from low to high, a body from open to close) in the positive colours when it closed above
// its open and in the negative ones otherwise, with the moving-average lines over it; a dot in the
// cross-star colour marks the touch point.
package cn.limc.androidcharts.XXViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.limc.androidcharts.view.SlipStickChart;

import java.util.List;

public class XXMASlipCandleStickChart extends SlipStickChart {
    private int positiveFillColor;
    private int negativeFillColor;
    private int positiveBorderColor;
    private int negativeBorderColor;
    private final Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XXMASlipCandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<LineEntity<DateValueEntity>> getLinesData() {
        return lines;
    }

    public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
        lines = linesData;
        invalidate();
    }

    public void setPositiveStickFillColor(int color) {
        positiveFillColor = color;
    }

    public void setNegativeStickFillColor(int color) {
        negativeFillColor = color;
    }

    public void setPositiveStickBorderColor(int color) {
        positiveBorderColor = color;
    }

    public void setNegativeStickBorderColor(int color) {
        negativeBorderColor = color;
    }

    public void setCrossStarColor(int color) {
        starPaint.setColor(color);
    }

    @Override
    protected void drawStick(Canvas canvas, int i, float left, float right) {
        OHLCEntity candle = (OHLCEntity) stickData.get(i);
        boolean positive = candle.getClose() > candle.getOpen();
        stickPaint.setColor(positive ? positiveBorderColor : negativeBorderColor);
        canvas.drawLine(x(i), y(candle.getHigh()), x(i), y(candle.getLow()), stickPaint);
        float openY = y(candle.getOpen());
        float closeY = y(candle.getClose());
        stickPaint.setColor(positive ? positiveFillColor : negativeFillColor);
        canvas.drawRect(left, Math.min(openY, closeY), right, Math.max(openY, closeY) + 1, stickPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isTouching() && getTouchPoint() != null) {
            canvas.drawCircle(getTouchPoint().x, getTouchPoint().y, 4, starPaint);
        }
    }
}
