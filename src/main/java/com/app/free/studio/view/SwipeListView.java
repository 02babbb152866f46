package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped sideways: a horizontal swipe over a row calls
 * OnSwipeListener.onSwipe with the row's position. Taps and vertical scrolling stay with the
 * ListView, so a tap is still an item click.
 */
public class SwipeListView extends ListView {

    public interface OnSwipeListener {
        void onSwipe(int position);
    }

    private OnSwipeListener swipeListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    /** The gesture has left the slop and was found to be a swipe or not. */
    private boolean decided;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            // INVALID_POSITION when the touch-down falls outside any row; such a gesture is never
            // a swipe.
            downPosition = pointToPosition((int) downX, (int) downY);
            decided = false;
            swiping = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!decided) {
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // The first move past the slop decides the direction once for the whole gesture.
                if (dx > touchSlop || dy > touchSlop) {
                    decided = true;
                    // A tie between dx and dy counts as vertical and stays with the list.
                    swiping = downPosition != INVALID_POSITION && dx > dy;
                    if (swiping) {
                        // The touch slop is below a pager's paging slop, so the row takes the
                        // gesture before the page around the list starts to move.
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        // The list drops its press, so the row is not clicked.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // Sent to the ListView itself; going through this method would route it
                        // back into the swipe handling.
                        super.dispatchTouchEvent(cancel);
                        // Recycled because this copy was obtained here.
                        cancel.recycle();
                    }
                }
            }
            // Moves in a swipe are kept from the list, so it does not scroll.
            if (swiping) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (swiping) {
                swiping = false;
                // A swipe is a move of at least a quarter of the row's width.
                if (Math.abs(ev.getX() - downX) >= getWidth() / 4f && swipeListener != null) {
                    // Reports the row under the touch-down, wherever the finger lifts.
                    swipeListener.onSwipe(downPosition);
                }
                // Kept from the list, which already had a cancel.
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // The list was already cancelled; a cancelled swipe reports nothing.
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
