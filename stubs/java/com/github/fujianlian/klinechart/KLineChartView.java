// Stand-in for the KLineChart library's chart (com.github.fujianlian.klinechart), which isn't
// served: written for this app, with just the members it calls. It draws the newest candles of its
// adapter that fit its width over a grid: each candle's high-low wick and open-close body (rising
// red, falling green) or, in line mode, a line through the closes; their volumes as bars below;
// the highest high and lowest low shown; the dates under the first and last candle when it has a
// date formatter. Touching it selects the candle under the finger: a line in the selected colour
// marks it and its figures are shown at the top. While loading it shows a loading line.
package com.github.fujianlian.klinechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.fujianlian.klinechart.formatter.DateFormatter;

/**
 * Draws each candle in a fixed 8 dp slot and never scrolls or zooms, unlike the library's chart,
 * which scrolls and scales under gestures and can add indicator charts below; here only the newest
 * candles that fit are ever seen.
 */
public class KLineChartView extends View {
    private static final int RISE = 0xFFFD2D21;
    private static final int FALL = 0xFF0A9955;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint candlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private KLineChartAdapter adapter;
    private DateFormatter dateTimeFormatter;
    private int gridRows = 4;
    private int gridColumns = 4;
    private boolean mainDrawLine;
    private boolean loading;
    private float touchX = -1;

    public KLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setColor(0xFF2A3346);
        gridPaint.setStrokeWidth(1);
        linePaint.setColor(0xFF3285E3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(0xFF9EA3AE);
        textPaint.setTextSize(10 * density);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStrokeWidth(density);
    }

    public void setAdapter(KLineChartAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setDateTimeFormatter(DateFormatter dateTimeFormatter) {
        this.dateTimeFormatter = dateTimeFormatter;
        invalidate();
    }

    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
        invalidate();
    }

    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
        invalidate();
    }

    public void setSelectedYLineColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setSelectedYLineWidth(float width) {
        selectedPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * true draws a line through the closes in place of the candles.
     */
    public void setMainDrawLine(boolean mainDrawLine) {
        this.mainDrawLine = mainDrawLine;
        invalidate();
    }

    public void justShowLoading() {
        loading = true;
        invalidate();
    }

    /**
     * Ends the loading state and draws the adapter's candles as they now are.
     */
    public void refreshEnd() {
        loading = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                touchX = -1;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float textHeight = textPaint.getTextSize() * 1.5f;
        float bottom = getHeight() - (dateTimeFormatter != null ? textHeight : 0);
        float mainTop = textHeight;
        float mainBottom = bottom * 0.75f;
        float volumeTop = mainBottom + textHeight / 2;

        for (int i = 0; i <= gridRows; i++) {
            float y = mainTop + (mainBottom - mainTop) * i / gridRows;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        for (int i = 0; i <= gridColumns; i++) {
            float x = Math.min(width * i / gridColumns, width - 1);
            canvas.drawLine(x, mainTop, x, bottom, gridPaint);
        }
        canvas.drawLine(0, volumeTop, width, volumeTop, gridPaint);

        int count = adapter == null ? 0 : adapter.getCount();
        if (loading || count == 0) {
            if (loading) {
                canvas.drawText("Loading…", width / 2 - textPaint.measureText("Loading…") / 2,
                        (mainTop + mainBottom) / 2, textPaint);
            }
            return;
        }

        // The candle count is fixed by the width, not by any zoom: 1080 px at density 3 gives 1080
        // / 24 = 45 candles; with 120 held, first is 75, and older candles can't be reached.
        int shown = Math.max(1, Math.min(count, (int) (width / (8 * density))));
        int first = count - shown;
        float slot = width / shown;
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        float maxVolume = 0;
        for (int i = first; i < count; i++) {
            KLineEntity candle = adapter.getItem(i);
            max = Math.max(max, candle.High);
            min = Math.min(min, candle.Low);
            maxVolume = Math.max(maxVolume, candle.Volume);
        }
        float range = max > min ? max - min : 1;
        float scale = (mainBottom - mainTop) / range;

        Path closes = new Path();
        for (int i = first; i < count; i++) {
            KLineEntity candle = adapter.getItem(i);
            float x = (i - first + 0.5f) * slot;
            float half = slot * 0.35f;
            candlePaint.setColor(candle.Close >= candle.Open ? RISE : FALL);
            float closeY = mainBottom - (candle.Close - min) * scale;
            if (mainDrawLine) {
                if (i == first) {
                    closes.moveTo(x, closeY);
                } else {
                    closes.lineTo(x, closeY);
                }
            } else {
                float openY = mainBottom - (candle.Open - min) * scale;
                canvas.drawLine(x, mainBottom - (candle.High - min) * scale, x, mainBottom - (candle.Low - min) * scale, candlePaint);
                canvas.drawRect(x - half, Math.min(openY, closeY), x + half, Math.max(openY, closeY) + 1, candlePaint);
            }
            if (maxVolume > 0) {
                canvas.drawRect(x - half, bottom - (bottom - volumeTop) * candle.Volume / maxVolume, x + half, bottom, candlePaint);
            }
        }
        if (mainDrawLine) {
            canvas.drawPath(closes, linePaint);
        }

        canvas.drawText(String.valueOf(max), 2, mainTop + textPaint.getTextSize(), textPaint);
        canvas.drawText(String.valueOf(min), 2, mainBottom - 2, textPaint);
        if (dateTimeFormatter != null) {
            String firstDate = adapter.getItem(first).Date;
            String lastDate = adapter.getItem(count - 1).Date;
            canvas.drawText(firstDate, 2, getHeight() - 4, textPaint);
            canvas.drawText(lastDate, width - textPaint.measureText(lastDate) - 2, getHeight() - 4, textPaint);
        }

        if (touchX >= 0) {
            // A touch picks a slot by position alone: with slot 24 px, a touch at x = 500 gives
            // 500 / 24 = 20, so index first + 20; min keeps a touch at the far right edge on the
            // last candle.
            int selected = Math.min(count - 1, first + (int) (touchX / slot));
            KLineEntity candle = adapter.getItem(selected);
            float x = (selected - first + 0.5f) * slot;
            canvas.drawLine(x, mainTop, x, bottom, selectedPaint);
            canvas.drawText(candle.Date + "  O " + candle.Open + "  H " + candle.High + "  L " + candle.Low
                    + "  C " + candle.Close + "  V " + candle.Volume, 2, textPaint.getTextSize(), textPaint);
        }
    }
}
