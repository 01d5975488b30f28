// Stand-in for the KLineLib library's chart (com.vinsonguo.klinelib), which isn't served: written
// for this app, with just the members it calls. It draws the newest candles of its data that fit
// its width (rising red, falling green; a wick from low to high, a body from open to close), the
// highest high and lowest low, and the dates of the first and last candle shown in the date
// format. showVolume adds the candles' volumes as bars below them; setLimitLine adds a dashed line
// at the last close, labelled with it.
package com.vinsonguo.klinelib.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vinsonguo.klinelib.model.HisData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Draws each candle in a fixed 6 dp slot and takes no touches, so it never scrolls, zooms or
 * highlights a candle as the library's chart can; 1080 px at density 3 shows only the newest 1080
 * / 18 = 60 candles.
 */
public class KLineView extends View {
    private static final int RISE = 0xFFFD2D21;
    private static final int FALL = 0xFF0A9955;

    private final Paint candlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<HisData> data = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private boolean volumeShown;
    private boolean limitLine;

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(0xFF9EA3AE);
        textPaint.setTextSize(10 * density);
        limitPaint.setColor(0xFFF5B400);
        limitPaint.setStyle(Paint.Style.STROKE);
        limitPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    public void setDateFormat(String format) {
        dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        invalidate();
    }

    public void initData(List<HisData> data) {
        this.data = data;
        invalidate();
    }

    public void setLimitLine() {
        limitLine = true;
        invalidate();
    }

    public void showVolume() {
        volumeShown = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float width = getWidth();
        float text = textPaint.getTextSize() * 1.5f;
        float dates = getHeight() - text;
        float mainBottom = volumeShown ? dates * 0.75f : dates;
        int shown = Math.max(1, Math.min(data.size(), (int) (width / (6 * density))));
        int first = data.size() - shown;
        float slot = width / shown;
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        long maxVolume = 0;
        for (int i = first; i < data.size(); i++) {
            max = Math.max(max, data.get(i).getHigh());
            min = Math.min(min, data.get(i).getLow());
            maxVolume = Math.max(maxVolume, data.get(i).getVol());
        }
        double scale = (mainBottom - text) / (max > min ? max - min : 1);
        for (int i = first; i < data.size(); i++) {
            HisData candle = data.get(i);
            float x = (i - first + 0.5f) * slot;
            float half = slot * 0.35f;
            candlePaint.setColor(candle.getClose() >= candle.getOpen() ? RISE : FALL);
            canvas.drawLine(x, (float) (mainBottom - (candle.getHigh() - min) * scale), x,
                    (float) (mainBottom - (candle.getLow() - min) * scale), candlePaint);
            float open = (float) (mainBottom - (candle.getOpen() - min) * scale);
            float close = (float) (mainBottom - (candle.getClose() - min) * scale);
            canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close) + 1, candlePaint);
            if (volumeShown && maxVolume > 0) {
                canvas.drawRect(x - half, dates - (dates - mainBottom - 4) * candle.getVol() / maxVolume, x + half, dates,
                        candlePaint);
            }
        }
        canvas.drawText(String.valueOf(max), 2, text, textPaint);
        canvas.drawText(String.valueOf(min), 2, mainBottom - 2, textPaint);
        if (limitLine) {
            double last = data.get(data.size() - 1).getClose();
            float y = (float) (mainBottom - (last - min) * scale);
            canvas.drawLine(0, y, width, y, limitPaint);
            String label = String.valueOf(last);
            canvas.drawText(label, width - textPaint.measureText(label) - 2, y - 2, textPaint);
        }
        String firstDate = dateFormat.format(new Date(data.get(first).getDate()));
        String lastDate = dateFormat.format(new Date(data.get(data.size() - 1).getDate()));
        canvas.drawText(firstDate, 2, getHeight() - 4, textPaint);
        canvas.drawText(lastDate, width - textPaint.measureText(lastDate) - 2, getHeight() - 4, textPaint);
    }
}
