/*
 * Custom view for a 3×3 unlock pattern. Touch events add cells to the pattern list as the finger
 * comes near a dot. The listener hears when a pattern starts, each added cell, the finished
 * pattern on release, and clearing. onDraw paints lines between the chosen dots plus a trailing
 * line to the finger. The caller sets the display mode after judging a pattern, and it only picks
 * the color; a new touch or clearPattern resets it to Correct. enableInput and disableInput let
 * the caller stop touches, for instance while a wrong pattern is shown.
 */
package com.taldatec.merchant.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案: draws the nine dots and the path, green while correct, red when wrong
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStarted();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Grid position as a value. equals and hashCode compare row and column, so pattern.contains
     * finds a newly made Cell for the same spot.
     */
    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0-8 for valid cells, the same index GestureLockManager stores.
            return row * 3 + column;
        }
    }

    /**
     * Cells in the order touched, with no repeats. Listeners receive this live list, not a copy,
     * so its contents change on the next touch.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean tactileFeedbackEnabled;
    /**
     * True from a down event to its matching up. It gates move handling and the trailing line to
     * the finger.
     */
    private boolean inProgress;
    /**
     * Last touch point, which onDraw uses as the end of the trailing line.
     */
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Also run on ACTION_CANCEL. Unlike a new touch, it notifies onPatternCleared.
     */
    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * The grid stays square at one third of the shorter side, so dot spacing is even on views that
     * aren't square.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // Centers the grid along the longer side. For example, in a 600×900 view the cell size is
        // 200, so the middle row sits at y = (900 - 600) / 2 + 200 × 1.5 = 450.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /** The cell whose dot is within a third of a cell of the point, or null */
    private Cell cellAt(float x, float y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // The hit radius is a third of a cell. With 200-pixel cells, a touch must land
                // within about 66.7 px of a dot's center, so the gaps between dots select nothing.
                if (Math.hypot(x - centerX(column), y - centerY(row)) < cellSize() / 3) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // Skips misses and cells already chosen, so each dot appears at most once. A dot lying
        // between two chosen dots is never added unless the finger passes within reach of it.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views; when that happens on a down event, the
        // rest of the gesture isn't delivered here.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new down event starts afresh, dropping the previous pattern and any Wrong
                // color without calling onPatternCleared.
                pattern.clear();
                displayMode = DisplayMode.Correct;
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStarted();
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reports a pattern only on release and only if it is non-empty, so a tap between
                // dots ends with no callback.
                if (inProgress) {
                    inProgress = false;
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(pattern);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
        }
        // Redraws after every event so the trailing line keeps up with the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        // Stroke width scales with the grid at 1/12 of a cell, about 16.7 px for 200 px cells.
        paint.setStrokeWidth(size / 12);
        paint.setColor(color);
        // Segments join consecutive cells in order and are drawn before the dots, which then cover
        // the line ends.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Chosen dots take the mode's color and all others are light gray. The paint keeps
                // its default fill style, so dots are solid circles with a radius of one sixth of
                // a cell.
                paint.setColor(pattern.contains(new Cell(row, column)) ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), size / 6, paint);
            }
        }
    }
}
