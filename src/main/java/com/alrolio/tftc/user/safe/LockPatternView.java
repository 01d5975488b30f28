/*
 * Turns touch strokes on a 3 x 3 grid into an ordered list of dots and paints them. onTouchEvent
 * records each touch point and passes it to addCellAtTouch, which maps the point to a cell and
 * appends that cell when the point lies inside the dot's hit circle. The listener is told at the
 * first dot, at each added dot, on a clear and at finger-up. onDraw reads the same list, the
 * display mode and the last touch point to draw the dots, the links between them and, during a
 * stroke, a line out to the finger. clearPattern resets the list, the mode and the stroke flag
 * together.
 */
package com.alrolio.tftc.user.safe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots that the user joins in one stroke to draw a gesture password. The listener
 * hears when a stroke starts, each dot it reaches, and the finished pattern when the finger
 * lifts. In Wrong mode the pattern shows in red until it is cleared or a new stroke begins.
 */
public class LockPatternView extends View {

    /**
     * Dots outside the pattern use COLOR_DOT; the pattern's dots and lines use COLOR_WRONG in
     * Wrong mode and COLOR_CORRECT otherwise.
     */
    private static final int COLOR_DOT = 0xFFBBBBBB;
    private static final int COLOR_CORRECT = 0xFF3285E3;
    private static final int COLOR_WRONG = 0xFFE04040;

    /**
     * Dots in the order they were reached, with no repeats because addCellAtTouch checks contains
     * first; this same list object is what the listener receives.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from ACTION_DOWN until ACTION_UP or a clear; onDraw draws the trailing line to the
     * finger only while it is set.
     */
    private boolean drawing;
    /**
     * Last touch position in view pixels, written by onTouchEvent and read by both addCellAtTouch
     * and onDraw.
     */
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes a pattern as the digits of its dots in order, counting 0 to 8 row by row.
     */
    public static String patternToString(List<PatternCell> pattern) {
        // Each cell gives one digit from 0 to 8, so the diagonal (0,0), (1,1), (2,2) becomes
        // "048".
        StringBuilder builder = new StringBuilder();
        for (PatternCell cell : pattern) {
            builder.append(cell.row * 3 + cell.column);
        }
        return builder.toString();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    public void disablePattern() {
        inputEnabled = false;
    }

    public void enablePattern() {
        inputEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When input is off, the event goes unhandled and the pattern and listener are left
        // untouched.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes the previous pattern, which also drops Wrong mode back to
                // Correct; onPatternCleared fires only if there was something to clear.
                if (!pattern.isEmpty()) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                drawing = true;
                addCellAtTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAtTouch();
                break;
            case MotionEvent.ACTION_UP:
                // The pattern is kept after the finger lifts, so it stays on screen until
                // clearPattern or the next ACTION_DOWN.
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        // Redraws after every event so the trailing line follows the finger even when no dot was
        // added.
        invalidate();
        return true;
    }

    /**
     * Adds the dot under the finger, if the finger is near one not yet in the pattern.
     */
    private void addCellAtTouch() {
        // On a 300 x 300 view each cell is 100 px; a touch at (150, 40) gives column 1, row 0,
        // centre (150, 50), dx 0, dy -10 and hit radius 35, so that dot is hit.
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) (touchX / cellWidth);
        int row = (int) (touchY / cellHeight);
        // Points past the right or bottom edge give an index of 3 or more and stop here; points
        // just left of or above the view truncate to index 0 but fail the radius test below.
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return;
        }
        float dx = touchX - (column + 0.5f) * cellWidth;
        float dy = touchY - (row + 0.5f) * cellHeight;
        // The finger must pass within 35% of the smaller cell side from a dot's centre; points
        // between dots add nothing, and dots crossed on the way are not filled in.
        float hitRadius = Math.min(cellWidth, cellHeight) * 0.35f;
        PatternCell cell = new PatternCell(row, column);
        // Squared distances are compared to avoid a square root; contains relies on
        // PatternCell.equals.
        if (dx * dx + dy * dy > hitRadius * hitRadius || pattern.contains(cell)) {
            return;
        }
        // onPatternStart fires at the first dot, not at ACTION_DOWN, so a stroke that reaches no
        // dot never starts a pattern.
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The dot radius is 12% of the smaller cell side, and link lines are half that wide.
        float dotRadius = Math.min(cellWidth, cellHeight) * 0.12f;
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(pattern.contains(new PatternCell(row, column)) ? color : COLOR_DOT);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, dotRadius, paint);
            }
        }
        paint.setColor(color);
        paint.setStrokeWidth(dotRadius / 2);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
        }
        // Only while the finger is down: a line from the last dot to the current touch point.
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * cellWidth, (last.row + 0.5f) * cellHeight, touchX, touchY, paint);
        }
    }

    /**
     * How the drawn pattern is shown: as drawn, or marked wrong.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * One dot of the grid, by row and column (0 to 2).
     */
    public static final class PatternCell {
        private final int row;
        private final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PatternCell && ((PatternCell) o).row == row && ((PatternCell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives each cell a distinct value from 0 to 8, the same digit patternToString writes,
            // and agrees with equals.
            return row * 3 + column;
        }
    }

    /**
     * The lists passed in are the view's own pattern list, which later strokes clear and refill.
     */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }
}
