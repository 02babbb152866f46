package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A touch drags a path through the cells it passes; lifting the finger
 * reports the cells in order to the PatternListener.
 *
 * A grid made while cutMode is set (PhotoSettings, choosing a cell's photo) picks one cell per tap
 * instead and reports it alone. Cells show their photos (key_pattern_photo_index0..8): on the lock
 * screen (inside PasswordView) when key_enable_pin_photo is on, with the skin key_pattern_default;
 * in the settings screens when CutView's mode, as it was when the grid was made, is the pattern
 * photo mode, with its skin.
 */
public class LockPatternView extends View {

    /** Grids made while this is set pick a single cell per tap instead of drawing a pattern. */
    public static boolean cutMode = false;

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<PatternCell> pattern);
    }

    public enum DisplayMode {
        /** The pattern is drawn as it is being entered. */
        Correct,
        /** The pattern was refused: it is drawn in red, even when the path is hidden. */
        Wrong
    }

    /** One cell of the grid, row and column 0..2; one shared instance per cell. */
    public static final class PatternCell {
        /**
         * One instance per cell, so cells can be compared by identity. of() needs row and column
         * in 0..2; for example of(0, 3) gives cell (1, 0).
         */
        private static final PatternCell[] CELLS = new PatternCell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new PatternCell(i / 3, i % 3);
            }
        }

        public final int row;
        public final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static PatternCell of(int row, int column) {
            return CELLS[row * 3 + column];
        }

        /** 0..8, row by row. */
        public int getIndex() {
            return row * 3 + column;
        }
    }

    private static final int WRONG_COLOR = 0xFFFF4040;

    /**
     * Holds each cell at most once, in the order entered; the selected flags guard against
     * repeats.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
    private final boolean[] selected = new boolean[9];
    private final Bitmap[] photos = new Bitmap[9];

    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean pathVisible = false;
    private boolean tactileFeedback = false;
    private boolean drawing = false;
    private float touchX = -1;
    private float touchY = -1;

    private final boolean pickMode;
    private final boolean modePhotos;
    private int skin;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here: later changes to cutMode or CutView's mode and skin do not affect a grid
        // already made.
        pickMode = cutMode;
        modePhotos = CutView.isPhotoMode() && !CutView.isPinMode();
        skin = CutView.getSkin();
        int stroke = getResources().getInteger(R.integer.stroke_width);
        dotPaint.setStrokeWidth(stroke);
        pathPaint.setStyle(Style.STROKE);
        pathPaint.setStrokeWidth(stroke * 3);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Whether the lines between the chosen cells are drawn while the pattern is entered. */
    public void setPathVisible(boolean visible) {
        pathVisible = visible;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < 9; i++) {
            selected[i] = false;
        }
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    /** Changes the skin of the cell photos (PhotoSettings shows the choice at once). */
    public void setSkin(int skin) {
        this.skin = skin;
        loadPhotos();
        invalidate();
    }

    /** Reads the cell photos again after a path was stored. */
    public void reloadPhotos() {
        loadPhotos();
        invalidate();
    }

    private boolean onLockScreen() {
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof PasswordView) {
                return true;
            }
        }
        return false;
    }

    private void loadPhotos() {
        boolean showPhotos = modePhotos;
        // On the lock screen the settings replace the grid's own photo mode and skin; the skin
        // field is overwritten.
        if (onLockScreen()) {
            showPhotos = LockSettings.getBoolean(getContext(), "key_enable_pin_photo", true);
            skin = LockSettings.getInt(getContext(), "key_pattern_default", 2);
        }
        // Photos are sized to the circle's diameter. Before layout the size is 0 and no photo
        // loads; onSizeChanged loads them again.
        int size = (int) (cellRadius() * 2);
        for (int i = 0; i < 9; i++) {
            photos[i] = null;
            if (showPhotos && size > 0) {
                photos[i] = CutView.loadPhoto(LockSettings.getString(getContext(),
                        "key_pattern_photo_index" + i, ""), size, skin == 1);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The grid is square: the smaller side wins.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size > 0) {
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadPhotos();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float cellRadius() {
        // For example, a 300 px grid gives 100 px cells, a 30 px circle radius and a 5 px center
        // dot.
        return Math.min(cellWidth(), cellHeight()) * 0.3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The cell whose circle holds the point, or null. */
    private PatternCell cellAt(float x, float y) {
        float radius = cellRadius();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Only the circle counts, so the gaps between cells pick nothing. Squared
                // distances avoid a square root.
                if (dx * dx + dy * dy <= radius * radius) {
                    return PatternCell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        // A straight move over a free middle cell takes it too, as on Android's own pattern.
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // The middle cell is taken when both steps are 0 or 2. For example, (0,0) to (0,2)
            // takes (0,1) and (0,0) to (2,2) takes (1,1); (0,0) to (1,2) takes none.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                PatternCell middle = PatternCell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!selected[middle.getIndex()]) {
                    selected[middle.getIndex()] = true;
                    pattern.add(middle);
                }
            }
        }
        selected[cell.getIndex()] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            // Vibrates even when the view's own haptic setting is off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    private void detect(float x, float y) {
        PatternCell cell = cellAt(x, y);
        // Cells already chosen are skipped, so the path may cross them.
        if (cell != null && !selected[cell.getIndex()]) {
            addCell(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch starts a new pattern.
                clearPattern();
                // In pick mode, the cell under the finger at touch-down is the whole answer; it is
                // reported when the finger lifts. Touching a gap reports nothing.
                if (pickMode) {
                    PatternCell cell = cellAt(x, y);
                    if (cell != null) {
                        selected[cell.getIndex()] = true;
                        pattern.add(cell);
                    }
                    invalidate();
                    return true;
                }
                drawing = true;
                touchX = x;
                touchY = y;
                detect(x, y);
                if (listener != null) {
                    // The listener hears "start" only when the touch-down landed on a cell.
                    if (pattern.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        listener.onPatternStart();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                boolean wasEmpty = pattern.isEmpty();
                // The points batched between events are checked too, so a fast swipe does not skip
                // cells.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detect(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detect(x, y);
                // Covers a gesture that began in a gap and reached its first cell while moving.
                if (wasEmpty && !pattern.isEmpty() && listener != null) {
                    listener.onPatternStart();
                }
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // In pick mode drawing is always false, so this check lets pick mode through.
                if (!drawing && !pickMode) {
                    return true;
                }
                drawing = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    // A copy, so the listener keeps its list after the next touch clears the
                    // pattern.
                    listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean wrong = displayMode == DisplayMode.Wrong;
        // A hidden path still shows when the pattern was wrong, so the user sees what was drawn.
        boolean showPath = pathVisible || wrong || pickMode;
        float radius = cellRadius();

        // Pick mode never draws lines; it only lights the chosen cell.
        if (showPath && !pattern.isEmpty() && !pickMode) {
            path.rewind();
            PatternCell first = pattern.get(0);
            path.moveTo(centerX(first.column), centerY(first.row));
            for (int i = 1; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                path.lineTo(centerX(cell.column), centerY(cell.row));
            }
            if (drawing) {
                // The last segment follows the finger while the pattern is being entered.
                path.lineTo(touchX, touchY);
            }
            // The mask sets alpha to 0x88. The wrong color becomes 0x88FF4040 and the normal color
            // half-transparent white.
            pathPaint.setColor(wrong ? (WRONG_COLOR & 0x88FFFFFF) : 0x88FFFFFF);
            canvas.drawPath(path, pathPaint);
        }

        int ring = CutView.ringColor(getContext(), skin);
        for (int i = 0; i < 9; i++) {
            float cx = centerX(i % 3);
            float cy = centerY(i / 3);
            boolean lit = showPath && selected[i];
            Bitmap photo = photos[i];
            if (photo != null) {
                // A chosen cell's photo is drawn at half opacity.
                photoPaint.setAlpha(selected[i] ? 128 : 255);
                canvas.drawBitmap(photo, cx - photo.getWidth() / 2f, cy - photo.getHeight() / 2f,
                        photoPaint);
            } else if (lit) {
                dotPaint.setStyle(Style.FILL_AND_STROKE);
                // The ring color's alpha is capped at 0xAA: 0xFF becomes 0xAA, while 0x80 stays
                // 0x80.
                dotPaint.setColor(wrong ? WRONG_COLOR & 0xAAFFFFFF : Math.min(ring >>> 24, 0xaa) << 24 | ring & 0xffffff);
                canvas.drawCircle(cx, cy, radius, dotPaint);
            }
            // With skin 1, a photo that is not lit is drawn without a ring.
            if (photo == null || skin != 1 || lit) {
                dotPaint.setStyle(Style.STROKE);
                dotPaint.setColor(lit && wrong ? WRONG_COLOR : ring);
                canvas.drawCircle(cx, cy, radius, dotPaint);
            }
            // The dot in the middle of each cell.
            if (photo == null) {
                dotPaint.setStyle(Style.FILL);
                dotPaint.setColor(lit && wrong ? WRONG_COLOR : 0xFFFFFFFF);
                canvas.drawCircle(cx, cy, radius / 6, dotPaint);
            }
        }
    }
}
