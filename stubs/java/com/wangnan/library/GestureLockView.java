// Stand-in for the GestureLockView library (com.wangnan.library), which isn't served: written for
// this app, with just the members it calls. A 3×3 pattern view: cells are numbered 0 to 8 row by
// row; the finger joins cells (each at most once), and on lifting the view reports the cells in
// the order drawn as a string of their numbers, e.g. "0124678".
package com.wangnan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wangnan.library.listener.GestureLockListener;
import com.wangnan.library.painter.AliPayPainter;

public class GestureLockView extends View {
    private AliPayPainter painter = new AliPayPainter();
    private GestureLockListener listener;
    private final StringBuilder pattern = new StringBuilder();
    private final boolean[] selected = new boolean[9];
    private boolean error;
    private float touchX, touchY;
    private boolean drawing;
    private final Runnable clearAction = new Runnable() {
        @Override
        public void run() {
            clearView();
        }
    };

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPainter(AliPayPainter painter) {
        this.painter = painter;
        invalidate();
    }

    public void setGestureLockListener(GestureLockListener listener) {
        this.listener = listener;
    }

    /** Shows the drawn pattern in the error colour, then clears it after the given milliseconds. */
    public void showErrorStatus(long millis) {
        error = true;
        invalidate();
        removeCallbacks(clearAction);
        postDelayed(clearAction, millis);
    }

    public void clearView() {
        removeCallbacks(clearAction);
        pattern.setLength(0);
        java.util.Arrays.fill(selected, false);
        error = false;
        drawing = false;
        invalidate();
    }

    private float side() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private float cellX(int cell) {
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side()) / 2f;
        return left + side() * (cell % 3 * 2 + 1) / 6f;
    }

    private float cellY(int cell) {
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side()) / 2f;
        return top + side() * (cell / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        return side() / 6f * 0.6f;
    }

    private int cellAt(float x, float y) {
        float r = radius();
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - cellX(cell), dy = y - cellY(cell);
            if (dx * dx + dy * dy <= r * r) {
                return cell;
            }
        }
        return -1;
    }

    private void select(float x, float y) {
        int cell = cellAt(x, y);
        if (cell < 0 || selected[cell]) {
            return;
        }
        selected[cell] = true;
        pattern.append(cell);
        if (pattern.length() == 1 && listener != null) {
            listener.onStarted();
        }
        if (listener != null) {
            listener.onProgress(pattern.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearView();
                drawing = true;
                select(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                select(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                select(touchX, touchY);
                drawing = false;
                if (listener != null) {
                    listener.onComplete(pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearView();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        int status = error ? AliPayPainter.ERROR : AliPayPainter.PRESSED;
        float[] points = new float[pattern.length() * 2 + 2];
        int count = 0;
        for (int i = 0; i < pattern.length(); i++) {
            int cell = pattern.charAt(i) - '0';
            points[count++] = cellX(cell);
            points[count++] = cellY(cell);
        }
        if (drawing && count > 0) {
            points[count++] = touchX;
            points[count++] = touchY;
        }
        painter.drawLine(canvas, points, count, r, status);
        for (int cell = 0; cell < 9; cell++) {
            painter.drawCell(canvas, cellX(cell), cellY(cell), r, selected[cell] ? status : AliPayPainter.NORMAL);
        }
    }
}
