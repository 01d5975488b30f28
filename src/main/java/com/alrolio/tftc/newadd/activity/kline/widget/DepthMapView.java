/*
 * Draws an order-book depth chart: cumulative bid volume as a filled curve on the left half and
 * cumulative ask volume on the right half, with value labels down the right edge and four price
 * labels under the plot. setData sorts and accumulates both lists and sets the vertical scale,
 * onSizeChanged fixes the width, the centre split and the plot height, and onDraw then draws bids,
 * asks and labels in that order. Both draw passes fill shared maps from whole-pixel x to entry and
 * to y, which the selection reads to place a marker and a tooltip. Touch handling records the
 * touch x, sets longPressed and redraws.
 */
package com.alrolio.tftc.newadd.activity.kline.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DepthMapView extends View {
    private Paint textPaint;
    private Paint buyLinePaint;
    private Paint buyPathPaint;
    private Paint sellLinePaint;
    private Paint sellPathPaint;
    private Paint markerPaint;
    private Paint selectorPaint;

    private int width;
    private int backgroundColor;
    private int gridCount;
    /**
     * Both radii start as dp counts; initAttributes replaces them with pixel sizes taken from
     * attributes or from these counts converted with dpToPx.
     */
    private int innerRadius = 2;
    private int outerRadius = 8;

    /**
     * Top of the vertical scale, set by setData to the larger side total times 1.05; toY divides
     * by it.
     */
    private float maxValue;
    /**
     * Value gap between neighbouring right-edge labels, maxValue / gridCount.
     */
    private float valueStep;
    /**
     * View height minus bottomMargin; the strip below it holds the price labels.
     */
    private int plotHeight;
    private int bottomMargin;
    /**
     * X that splits the bid half from the ask half, width / 2 - 1.
     */
    private int centerX = 0;
    /**
     * Recomputed by each side's pass, so each side spreads its own entry count over centerX
     * pixels.
     */
    private float pointSpacing;
    /**
     * Set by drawSelectedPoint so drawAxisLabels knows whether to fall back to lastSelectedX.
     */
    private boolean selectionFound;
    private int touchX;
    private int touchY;
    private float downX;
    private long lastDownTime;
    private boolean longPressed;
    /**
     * Key of the last point matched near the touch, redrawn when no key is close enough; 0 until
     * the first match.
     */
    private int lastSelectedX;
    private Path buyPath = new Path();
    private Path sellPath = new Path();
    private List<DepthEntry> buyList;
    private List<DepthEntry> sellList;
    /**
     * Whole-pixel x to entry, rebuilt each frame by the buy then sell pass; pointYs uses the same
     * keys for the y of each point.
     */
    private HashMap<Integer, DepthEntry> pointEntries;
    private HashMap<Integer, Float> pointYs;
    private GestureDetector gestureDetector;
    /**
     * Prices under the plot in order: lowest bid, highest bid, lowest ask, highest ask; a slot
     * stays null until setData receives that side.
     */
    private Float[] labelValues;
    /**
     * Fraction digits used for every price string, read each time one is formatted.
     */
    public int decimals = 4;

    public DepthMapView(Context context) {
        this(context, null);
    }

    public DepthMapView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepthMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    /**
     * Maps a value to a y pixel with 0 at the bottom (plotHeight) and maxValue at the top (0);
     * e.g. plotHeight 400, maxValue 200 and value 50 give 400 - 100 = 300.
     */
    private float toY(float value) {
        return plotHeight - plotHeight * value / maxValue;
    }


    private void drawBuyDepth(Canvas canvas) {
        // With 5 bids and centerX 539 the spacing is 539 / 4 = 134.75; a single bid divides by 1
        // so its point sits at x 0.
        pointSpacing = (centerX * 1f) / (buyList.size() - 1 == 0 ? 1 : (buyList.size() - 1));

        buyPath.reset();

        // Only this pass clears the shared maps, so it has to run before drawSellDepth in each
        // frame or the ask keys would be lost.
        pointEntries.clear();
        pointYs.clear();

        // Index 0 is the lowest bid price and carries the largest running total, so the curve
        // falls toward the centre.
        for (int i = 0; i < buyList.size(); i++) {
            if (i == 0) {
                buyPath.moveTo(0, toY(buyList.get(i).getVolume()));
            }

            float y = toY(buyList.get(i).getVolume());

            if (i >= 1) {
                // The visible stroke joins consecutive points with straight segments; the path
                // below only shapes the fill.
                canvas.drawLine((i - 1) * pointSpacing, toY(buyList.get(i - 1).getVolume()), pointSpacing * i, y, buyLinePaint);
            }

            if (i != buyList.size() - 1) {
                // Each segment ends at the next point, tracing the top edge of the filled area.
                buyPath.quadTo(i * pointSpacing, y, (i + 1) * pointSpacing, toY(buyList.get(i + 1).getVolume()));
            }

            // Keys are truncated to whole pixels. Two points that truncate to the same x keep only
            // the later entry. The best bid stays left of centerX, where the first ask is keyed.
            int pointX = Math.min((int) (i * pointSpacing), centerX - 1);

            pointEntries.put(pointX, buyList.get(i));

            pointYs.put(pointX, y);

            if (i == buyList.size() - 1) {
                // After the last point the outline drops to the baseline at that x, runs back to x
                // 0, and close() seals the fill.
                buyPath.quadTo(i * pointSpacing, y, pointSpacing * i, plotHeight);
                buyPath.quadTo(pointSpacing * i, plotHeight, 0, plotHeight);
                buyPath.close();
            }
        }

        canvas.drawPath(buyPath, buyPathPaint);
    }

    private void drawSellDepth(Canvas canvas) {
        pointSpacing = (centerX * 1f) / (sellList.size() - 1 == 0 ? 1 : (sellList.size() - 1));

        sellPath.reset();

        for (int i = 0; i < sellList.size(); i++) {
            if (i == 0) {
                // The ask curve starts at centerX, right where the bid side stops.
                sellPath.moveTo(centerX, toY(sellList.get(0).getVolume()));
            }

            float y = toY(sellList.get(i).getVolume());

            if (i >= 1) {
                canvas.drawLine(centerX + (i - 1) * pointSpacing, toY(sellList.get(i - 1).getVolume()), pointSpacing * i + centerX, y, sellLinePaint);
            }

            if (i != sellList.size() - 1) {
                sellPath.quadTo(i * pointSpacing + centerX, y, (i + 1) * pointSpacing + centerX, toY(sellList.get(i + 1).getVolume()));
            }

            // Ask keys start at centerX, so drawSelectedPoint treats any x at or beyond centerX as
            // an ask.
            int pointX = (int) (i * pointSpacing + centerX);

            pointEntries.put(pointX, sellList.get(i));

            pointYs.put(pointX, y);

            if (i == sellList.size() - 1) {
                // The last ask's closing segment bends toward the right edge before dropping to
                // the baseline and returning to centerX.
                sellPath.quadTo(width, y, pointSpacing * i + centerX, plotHeight);
                sellPath.quadTo(pointSpacing * i + centerX, plotHeight, centerX, plotHeight);
                sellPath.close();
            }
        }

        canvas.drawPath(sellPath, sellPathPaint);
    }

    @SuppressLint("DefaultLocale")
    private String formatAmount(float value) {
        // Volumes always show four decimals, independent of decimals.
        return String.format("%.4f", value);
    }

    private String formatPrice(float price) {
        // E.g. decimals 2 turns 1234.5 into "1234.50".
        return String.format("%." + decimals + "f", price);
    }

    private void drawAxisLabels(Canvas canvas) {
        // gridCount labels, right-aligned at width, count down from maxValue by valueStep; the y
        // term uses integer division by gridCount, so gridCount is expected above zero.
        for (int i = 0; i < gridCount; i++) {
            canvas.drawText(formatAmount(maxValue - valueStep * i), width, plotHeight / gridCount * i + 30, textPaint);
        }

        int count = labelValues.length;

        // Baseline of the price row, about mid-way down the bottom margin.
        float centerY = plotHeight + bottomMargin / 2 + 10;

        // The row is drawn only once a lowest bid exists; any other empty slot prints as a
        // formatted 0.
        if (count > 0 && labelValues[0] != null) {
            String value;

            value = labelValues[0] != null ? formatPrice(labelValues[0]) : formatPrice(0);
            float textWidth = textPaint.measureText(value);
            // Text is right-aligned, so using its own width as x puts the lowest bid flush with
            // the left edge.
            canvas.drawText(value, textWidth, centerY, textPaint);

            value = labelValues[1] != null ? formatPrice(labelValues[1]) : formatPrice(0);
            // The highest bid ends 10 px left of the centre.
            canvas.drawText(value, centerX - 10, centerY, textPaint);

            value = labelValues[2] != null ? formatPrice(labelValues[2]) : formatPrice(0);
            // The x is the right end, so adding the text width starts the lowest ask about 10 px
            // right of the centre.
            canvas.drawText(value, centerX + textPaint.measureText(value) + 10, centerY, textPaint);

            value = labelValues[3] != null ? formatPrice(labelValues[3]) : formatPrice(0);
            // The highest ask ends at the right edge.
            canvas.drawText(value, width, centerY, textPaint);
        }

        // Takes the first key within 20 px of the touch; HashMap order is unspecified, so with
        // several keys in range any one of them may be chosen.
        if (longPressed) {
            selectionFound = false;

            for (Iterator<Integer> iterator = pointEntries.keySet().iterator(); iterator.hasNext(); ) {
                int x1 = iterator.next();

                if (Math.abs(x1 - touchX) <= 20) {
                    lastSelectedX = x1;

                    drawSelectedPoint(canvas, x1);
                    break;
                }
            }

            // No key near the touch: the previous selection is drawn again.
            if (!selectionFound) {
                drawSelectedPoint(canvas, lastSelectedX);
            }
        }
    }

    /**
     * Draws a ring and dot on the chosen point and a two-line tooltip box centred at the top with
     * that entry's volume and price.
     */
    private void drawSelectedPoint(Canvas canvas, int x) {
        selectionFound = true;

        Float y = pointYs.get(x);

        // Returns when x isn't a current key, e.g. a lastSelectedX left over from data that no
        // longer has that x.
        if (y == null) {
            return;
        }

        // The side is decided by x against centerX; the ring uses that side's line paint and the
        // dot gets the matching colour.
        if (x < centerX) {
            canvas.drawCircle(x, y, outerRadius, buyLinePaint);
            markerPaint.setColor(DensityUtils.getColor(getContext(), R.color.depth_buy_line));
        } else {
            canvas.drawCircle(x, y, outerRadius, sellLinePaint);
            markerPaint.setColor(DensityUtils.getColor(getContext(), R.color.depth_sell_line));
        }

        canvas.drawCircle(x, y, innerRadius, markerPaint);

        String content1 = getContext().getString(R.string.trade_trust_num) + ": " + formatAmount(pointEntries.get(x).getVolume());
        String content2 = getContext().getString(R.string.trade_trust_price) + ": " + formatPrice(pointEntries.get(x).getPrice());

        // The box width fits the wider of the two lines.
        float textWidth = Math.max(textPaint.measureText(content1), textPaint.measureText(content2));

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        int padding = DensityUtils.dpToPx(getContext(), 5);
        // Rounded box from the top of the view, two text lines tall plus padding, corner radius
        // 10.
        canvas.drawRoundRect(new RectF(centerX - textWidth / 2 - padding, 0, centerX + textWidth / 2 + padding * 2, textHeight * 2 + padding * 2), 10, 10, selectorPaint);

        content1 = getContext().getString(R.string.trade_trust_num) + ": ";
        // With right alignment, ending the label at the left margin plus the label's own width
        // left-justifies it; the value drawn next is right-justified at the box's right side.
        canvas.drawText(content1, centerX - textWidth / 2 + padding + textPaint.measureText(getContext().getString(R.string.trade_trust_num)), textHeight + 2, textPaint);
        content1 = formatAmount(pointEntries.get(x).getVolume());
        canvas.drawText(content1, centerX + textWidth / 2 + padding, textHeight + 2, textPaint);

        content2 = getContext().getString(R.string.trade_trust_price) + ": ";
        canvas.drawText(content2, centerX - textWidth / 2 + padding + textPaint.measureText(getContext().getString(R.string.trade_trust_price)), textHeight * 2 + padding, textPaint);
        content2 = formatPrice(pointEntries.get(x).getPrice());
        canvas.drawText(content2, centerX + textWidth / 2 + padding, textHeight * 2 + padding, textPaint);
    }

    @SuppressLint("UseSparseArrays")
    private void initAttributes(AttributeSet attrs) {
        // Raw pixels kept below the plot for the price row.
        bottomMargin = 40;

        pointEntries = new HashMap<>();
        pointYs = new HashMap<>();
        labelValues = new Float[4];

        buyList = new ArrayList<>();
        sellList = new ArrayList<>();

        // A long press turns the selection on and redraws without waiting for the finger to lift.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                invalidate();
            }
        });

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Right alignment means every text x in this class is where the text ends.
        textPaint.setTextAlign(Paint.Align.RIGHT);

        buyLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buyLinePaint.setStyle(Paint.Style.STROKE);
        buyLinePaint.setTextAlign(Paint.Align.CENTER);

        buyPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        sellLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sellLinePaint.setStyle(Paint.Style.STROKE);
        sellLinePaint.setTextAlign(Paint.Align.CENTER);

        sellPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setTextAlign(Paint.Align.CENTER);

        selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Attributes override the defaults below; recycle in finally releases the TypedArray even
        // if a lookup throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DepthMapView);

        if (a != null) {
            try {
                gridCount = a.getInt(R.styleable.DepthMapView_gridCount, 4);
                innerRadius = a.getDimensionPixelSize(R.styleable.DepthMapView_innerRadius, DensityUtils.dpToPx(getContext(), innerRadius));
                outerRadius = a.getDimensionPixelSize(R.styleable.DepthMapView_outerRadius, DensityUtils.dpToPx(getContext(), outerRadius));
                backgroundColor = a.getColor(R.styleable.DepthMapView_backgroundColor, DensityUtils.getColor(getContext(), R.color.depth_background));
                buyLinePaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.DepthMapView_lineWidth, DensityUtils.dpToPx(getContext(), 1.5f)));
                sellLinePaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.DepthMapView_lineWidth, DensityUtils.dpToPx(getContext(), 1.5f)));
                textPaint.setColor(a.getColor(R.styleable.DepthMapView_textColor, DensityUtils.getColor(getContext(), R.color.depth_text_color)));
                textPaint.setTextSize(a.getDimension(R.styleable.DepthMapView_textSize, DensityUtils.getDimension(getContext(), R.dimen.depth_text_size)));
                buyLinePaint.setColor(a.getColor(R.styleable.DepthMapView_depthBuyLineColor, DensityUtils.getColor(getContext(), R.color.depth_buy_line)));
                sellLinePaint.setColor(a.getColor(R.styleable.DepthMapView_depthSellLineColor, DensityUtils.getColor(getContext(), R.color.depth_sell_line)));
                buyPathPaint.setColor(a.getColor(R.styleable.DepthMapView_depthBuyPathColor, DensityUtils.getColor(getContext(), R.color.depth_buy_path)));
                sellPathPaint.setColor(a.getColor(R.styleable.DepthMapView_depthSellPathColor, DensityUtils.getColor(getContext(), R.color.depth_sell_path)));
                selectorPaint.setColor(a.getColor(R.styleable.DepthMapView_selectorColor, DensityUtils.getColor(getContext(), R.color.depth_selector)));
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        // Order matters: bids clear and refill the maps, asks add to them, and the labels read
        // both sides for the selection.
        canvas.save();

        drawBuyDepth(canvas);
        drawSellDepth(canvas);

        drawAxisLabels(canvas);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;

        // E.g. width 1080 gives centerX 539.
        centerX = width / 2 - 1;

        plotHeight = h - bottomMargin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector sees every event first so its long-press timer runs.
        gestureDetector.onTouchEvent(e);
        touchX = (int) e.getX();
        touchY = (int) e.getY();

        //多点触控
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            // A new touch hides the selection and records the time and x that decide a tap on
            // release.
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                lastDownTime = System.currentTimeMillis();
                downX = e.getX();

                Log.e("DepthMapView", "ACTION_DOWN" + touchX);
                Log.e("DepthMapView", "ACTION_DOWN" + touchY);

                return true;

            //手指放开屏幕
            case MotionEvent.ACTION_UP:
                //短按且未移动时显示选中信息
                if (System.currentTimeMillis() - lastDownTime < 300 && Math.abs(e.getX() - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Reached for a press under 300 ms whose horizontal drift stayed under the
                    // touch slop; the selection stays visible after lifting.
                    Log.e("DepthMapView", "ACTION_UP" + touchX);
                    Log.e("DepthMapView", "ACTION_UP" + touchY);
                    longPressed = true;
                } else {
                    if (touchX == e.getX()) {
                        if (longPressed) {
                            longPressed = false;
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // A one-finger drag turns the selection on and redraws so it follows the finger;
                // moves with more fingers return without a redraw.
                if (e.getPointerCount() == 1) {
                    longPressed = true;
                    break;
                }
                return true;

            case MotionEvent.ACTION_CANCEL:

                longPressed = false;

                break;

            // Other actions, such as pointer down and up, return without a redraw.
            default:
                return true;
        }

        // Redraws after an up, a one-finger move or a cancel; a down has already returned.
        invalidate();
        return true;
    }

    /**
     * Each side is replaced only when its input list is non-empty; an empty list keeps the old
     * data for that side. The caller's lists are sorted in place and their entries' volumes
     * overwritten.
     */
    public void setData(List<DepthEntry> buyList, List<DepthEntry> sellList) {
        int size = buyList.size();

        if (size > 0) {
            this.buyList.clear();

            Collections.sort(buyList, new PriceComparator());

            float lastVolume = 0;

            // Bids accumulate from the highest price down and add(0, …) keeps ascending price
            // order: prices 10, 11, 12 with volumes 1, 2, 3 become totals 6, 5, 3.
            for (int i = buyList.size() - 1; i >= 0; i--) {
                DepthEntry depthEntry = buyList.get(i);

                lastVolume += depthEntry.getVolume();

                depthEntry.setVolume(lastVolume);

                this.buyList.add(0, depthEntry);
            }

            // Lowest and highest bid; a single bid fills both slots.
            labelValues[0] = this.buyList.get(0).getPrice();
            labelValues[1] = this.buyList.get(this.buyList.size() > 1 ? (this.buyList.size() - 1) : 0).getPrice();

            maxValue = this.buyList.get(0).getVolume();
        }

        if (sellList.size() > 0) {
            this.sellList.clear();

            Collections.sort(sellList, new PriceComparator());

            float lastVolume = 0;

            // Asks accumulate from the lowest price up: volumes 1, 2, 3 become totals 1, 3, 6.
            for (DepthEntry depthEntry : sellList) {
                lastVolume += depthEntry.getVolume();

                depthEntry.setVolume(lastVolume);

                this.sellList.add(depthEntry);
            }

            labelValues[2] = this.sellList.get(0).getPrice();
            labelValues[3] = this.sellList.get(this.sellList.size() > 1 ? (this.sellList.size() - 1) : 0).getPrice();

            maxValue = Math.max(maxValue, this.sellList.get(this.sellList.size() - 1).getVolume());
        }

        // The scale comes from the largest total on either side: the first bid and the last ask.
        maxValue = Math.max(this.buyList.isEmpty() ? 0 : this.buyList.get(0).getVolume(),
                this.sellList.isEmpty() ? 0 : this.sellList.get(this.sellList.size() - 1).getVolume());

        // 5% headroom: a largest total of 200 gives maxValue 210, so the peak sits below the top
        // edge.
        maxValue *= 1.05f;

        // E.g. 210 over 4 grid rows gives a step of 52.5.
        valueStep = maxValue / gridCount;

        invalidate();
    }

    /**
     * Raw Comparator that casts both arguments to DepthEntry and orders by ascending price; any
     * other element type throws ClassCastException.
     */
    public class PriceComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return comparePrice((DepthEntry) a, (DepthEntry) b);
        }

        public int comparePrice(DepthEntry a, DepthEntry b) {
            return Float.compare(a.getPrice(), b.getPrice());
        }
    }
}
