// Stand-in for the Android-Charts library (cn.limc.androidcharts), which isn't served: written for
// this app, with just the members it calls. The base of the two slip charts: it draws a window of
// its sticks (from displayFrom, displayNumber of them) over a grid, with the lines' points of the
// same sticks, values labelled on the right (divided by dataMultiple) and dates (epoch seconds)
// below in the target format. The value range is that of the window, or maxValue/minValue while
// there are no sticks. A touch shows the cross through the point and reports the index of the
// stick under it; a quick horizontal swipe slides the window by the sticks swept, a pinch changes
// how many it shows (never fewer than minDisplayNumber); either reports the new window.
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.limc.androidcharts.common.CrossLines;
import cn.limc.androidcharts.common.IDataCursor;
import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.event.IDisplayCursorListener;
import cn.limc.androidcharts.event.ITouchable;
import cn.limc.androidcharts.event.ITouchedIndexListener;
import cn.limc.androidcharts.event.OnTouchGestureListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class SlipStickChart extends View implements ITouchable, IDataCursor {
    private static final int GRID_LINES = 4;
    /** A swipe is a touch that ends this soon after it began. */
    private static final long SWIPE_MILLIS = 300;

    private final Paint axisXPaint = new Paint();
    private final Paint axisYPaint = new Paint();
    private final Paint latitudePaint = new Paint();
    private final Paint longitudePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint latitudeFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint longitudeFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint stickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CrossLines crossLines = new CrossLines();

    private double maxValue;
    private double minValue;
    private int dataMultiple = 1;
    private boolean displayLongitudeTitle = true;
    private boolean displayLatitudeTitle = true;
    private boolean displayLatitude = true;
    private boolean displayLongitude = true;
    private float paddingTop;
    private float paddingBottom;
    private float paddingLeft;
    private float paddingRight;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    protected ListChartData<IStickEntity> stickData;
    protected List<LineEntity<DateValueEntity>> lines;
    private int displayFrom;
    private int displayNumber;
    private int minDisplayNumber = 1;
    private IDisplayCursorListener cursorListener;
    private ITouchedIndexListener touchedIndexListener;
    private OnTouchGestureListener gestureListener;

    private PointF touchPoint;
    private boolean touching;
    private float swipeFrom;
    private float pinchDistance;
    private int pinchNumber;

    /** The value range of the window, worked out at each draw; the data quadrant likewise. */
    protected double top;
    protected double bottom;
    protected final RectF quadrant = new RectF();

    public SlipStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        latitudeFontPaint.setTextSize(20);
        longitudeFontPaint.setTextSize(20);
    }

    public void setAxisXColor(int color) {
        axisXPaint.setColor(color);
    }

    public void setAxisYColor(int color) {
        axisYPaint.setColor(color);
    }

    public void setLatitudeColor(int color) {
        latitudePaint.setColor(color);
    }

    public void setLongitudeColor(int color) {
        longitudePaint.setColor(color);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setLongitudeFontColor(int color) {
        longitudeFontPaint.setColor(color);
    }

    public void setLatitudeFontColor(int color) {
        latitudeFontPaint.setColor(color);
    }

    public void setLongitudeFontSize(int size) {
        longitudeFontPaint.setTextSize(size);
    }

    public void setLatitudeFontSize(int size) {
        latitudeFontPaint.setTextSize(size);
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setDataMultiple(int dataMultiple) {
        this.dataMultiple = dataMultiple;
    }

    public void setDisplayLongitudeTitle(boolean display) {
        displayLongitudeTitle = display;
    }

    public void setDisplayLatitudeTitle(boolean display) {
        displayLatitudeTitle = display;
    }

    public void setDisplayLatitude(boolean display) {
        displayLatitude = display;
    }

    public void setDisplayLongitude(boolean display) {
        displayLongitude = display;
    }

    public void setDataQuadrantPaddingTop(float padding) {
        paddingTop = padding;
    }

    public void setDataQuadrantPaddingBottom(float padding) {
        paddingBottom = padding;
    }

    public void setDataQuadrantPaddingLeft(float padding) {
        paddingLeft = padding;
    }

    public void setDataQuadrantPaddingRight(float padding) {
        paddingRight = padding;
    }

    public void setCrossLinesColor(int color) {
        crossLines.setColor(color);
    }

    public CrossLines getCrossLines() {
        return crossLines;
    }

    public void setDisplayCrossXOnTouch(boolean display) {
        crossLines.setDisplayCrossXOnTouch(display);
    }

    public void setDisplayCrossYOnTouch(boolean display) {
        crossLines.setDisplayCrossYOnTouch(display);
    }

    public void setAxisXDateTargetFormat(String format) {
        dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        invalidate();
    }

    public ListChartData<IStickEntity> getStickData() {
        return stickData;
    }

    public void setStickData(ListChartData<IStickEntity> stickData) {
        this.stickData = stickData;
        invalidate();
    }

    public void setDisplayFrom(int displayFrom) {
        this.displayFrom = displayFrom;
    }

    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setMinDisplayNumber(int minDisplayNumber) {
        this.minDisplayNumber = minDisplayNumber;
    }

    public void setOnDisplayCursorListener(IDisplayCursorListener listener) {
        cursorListener = listener;
    }

    public void setTouchedIndexListener(ITouchedIndexListener listener) {
        touchedIndexListener = listener;
    }

    public void setOnTouchGestureListener(OnTouchGestureListener listener) {
        gestureListener = listener;
    }

    public PointF getTouchPoint() {
        return touchPoint;
    }

    public void setTouchPoint(PointF touchPoint) {
        this.touchPoint = touchPoint;
    }

    private int size() {
        return stickData == null ? 0 : stickData.size();
    }

    /** The window as it can be shown: inside the data, at least one stick wide. */
    private int from() {
        return Math.max(0, Math.min(displayFrom, size() - 1));
    }

    private int number() {
        return Math.max(1, Math.min(displayNumber, size() - from()));
    }

    private float stickWidth() {
        return quadrant.width() / number();
    }

    /** The x of the middle of stick i. */
    protected float x(int i) {
        return quadrant.left + (i - from() + 0.5f) * stickWidth();
    }

    /** The y of a value in the range of the window. */
    protected float y(double value) {
        return (float) (quadrant.bottom - (value - bottom) / (top - bottom) * quadrant.height());
    }

    /** The index of the stick under x, within the window. */
    private int index(float x) {
        int i = from() + (int) Math.floor((x - quadrant.left) / stickWidth());
        return Math.max(from(), Math.min(from() + number() - 1, i));
    }

    @Override
    public void touchDown(PointF point) {
        touching = true;
        touchMoved(point);
    }

    @Override
    public void touchMoved(PointF point) {
        touchPoint = point;
        if (size() > 0 && touchedIndexListener != null) {
            layoutQuadrant();
            touchedIndexListener.onSelectedIndexChanged(this, index(point.x));
        }
        invalidate();
    }

    @Override
    public void touchUp(PointF point) {
        touching = false;
        invalidate();
    }

    private void moveWindow(int from, int number) {
        number = Math.max(Math.min(minDisplayNumber, size()), Math.min(number, size()));
        from = Math.max(0, Math.min(from, size() - number));
        if (from == displayFrom && number == displayNumber) {
            return;
        }
        displayFrom = from;
        displayNumber = number;
        if (cursorListener != null) {
            cursorListener.onCursorChanged(this, displayFrom, displayNumber);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeFrom = event.getX();
                if (gestureListener != null) {
                    gestureListener.onTouchDown(this, event);
                } else {
                    touchDown(point);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = distance(event);
                pinchNumber = number();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (pinchDistance > 0 && size() > 0) {
                        // Spreading the fingers shows fewer sticks, keeping the newest one in view.
                        int number = Math.round(pinchNumber * pinchDistance / Math.max(1, distance(event)));
                        moveWindow(from() + number() - number, number);
                    }
                } else if (gestureListener != null) {
                    gestureListener.onTouchMoved(this, event);
                } else {
                    touchMoved(point);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinchDistance = 0;
                if (gestureListener != null) {
                    gestureListener.onTouchUp(this, event);
                } else {
                    touchUp(point);
                }
                if (event.getEventTime() - event.getDownTime() < SWIPE_MILLIS && size() > 0) {
                    // Sweeping to the right brings earlier sticks into view.
                    layoutQuadrant();
                    moveWindow(from() - (int) ((event.getX() - swipeFrom) / stickWidth()), number());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void layoutQuadrant() {
        float titleHeight = displayLongitudeTitle ? longitudeFontPaint.getTextSize() + 4 : 0;
        quadrant.set(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom - titleHeight);
    }

    private void calcValueRange() {
        if (size() == 0) {
            top = maxValue;
            bottom = minValue;
        } else {
            top = -Double.MAX_VALUE;
            bottom = Double.MAX_VALUE;
            for (int i = from(); i < from() + number(); i++) {
                top = Math.max(top, stickData.get(i).getHigh());
                bottom = Math.min(bottom, stickData.get(i).getLow());
                if (lines != null) {
                    for (LineEntity<DateValueEntity> line : lines) {
                        if (line.getLineData() != null && i < line.getLineData().size()) {
                            top = Math.max(top, line.getLineData().get(i).getValue());
                            bottom = Math.min(bottom, line.getLineData().get(i).getValue());
                        }
                    }
                }
            }
        }
        if (top <= bottom) {
            top = bottom + 1;
        }
    }

    /** Draws stick i of the window. */
    protected abstract void drawStick(Canvas canvas, int i, float left, float right);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutQuadrant();
        calcValueRange();
        DecimalFormat valueFormat = new DecimalFormat("0.####");
        for (int k = 0; k <= GRID_LINES; k++) {
            float y = quadrant.bottom - quadrant.height() * k / GRID_LINES;
            if (displayLatitude) {
                canvas.drawLine(quadrant.left, y, quadrant.right, y, latitudePaint);
            }
            if (displayLatitudeTitle) {
                double value = (bottom + (top - bottom) * k / GRID_LINES) / dataMultiple;
                canvas.drawText(valueFormat.format(value), quadrant.right + 4,
                        Math.max(latitudeFontPaint.getTextSize(), y), latitudeFontPaint);
            }
        }
        for (int k = 0; k <= GRID_LINES; k++) {
            float x = quadrant.left + quadrant.width() * k / GRID_LINES;
            if (displayLongitude) {
                canvas.drawLine(x, quadrant.top, x, quadrant.bottom, longitudePaint);
            }
            if (displayLongitudeTitle && size() > 0 && k < GRID_LINES) {
                long date = stickData.get(index(x + 1)).getDate();
                canvas.drawText(dateFormat.format(new Date(date * 1000)), x + 2, getHeight() - paddingBottom - 2,
                        longitudeFontPaint);
            }
        }
        canvas.drawRect(quadrant, borderPaint);
        canvas.drawLine(quadrant.left, quadrant.bottom, quadrant.right, quadrant.bottom, axisXPaint);
        canvas.drawLine(quadrant.right, quadrant.top, quadrant.right, quadrant.bottom, axisYPaint);

        if (size() > 0) {
            float half = stickWidth() * 0.4f;
            for (int i = from(); i < from() + number(); i++) {
                drawStick(canvas, i, x(i) - half, x(i) + half);
            }
            if (lines != null) {
                for (LineEntity<DateValueEntity> line : lines) {
                    drawLine(canvas, line);
                }
            }
        }
        if (touching && touchPoint != null) {
            crossLines.draw(canvas, touchPoint, quadrant);
        }
    }

    private void drawLine(Canvas canvas, LineEntity<DateValueEntity> line) {
        List<DateValueEntity> points = line.getLineData();
        if (points == null) {
            return;
        }
        Path path = new Path();
        for (int i = from(); i < Math.min(from() + number(), points.size()); i++) {
            if (path.isEmpty()) {
                path.moveTo(x(i), y(points.get(i).getValue()));
            } else {
                path.lineTo(x(i), y(points.get(i).getValue()));
            }
        }
        linePaint.setColor(line.getLineColor());
        canvas.drawPath(path, linePaint);
    }

    /** True while a touch is down on the chart: the cross is drawn. */
    protected boolean isTouching() {
        return touching;
    }
}
