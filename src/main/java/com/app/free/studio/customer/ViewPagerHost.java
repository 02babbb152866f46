package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * The support ViewPager used by slide styles 2 and 3 (and, through PageHost, 0 and 1), with a switch
 * that stops paging while a page is being dragged.
 */
public class ViewPagerHost extends ViewPager {

    private boolean pagingEnabled = true;
    /** Set when paging is switched off; the next touch event ends the drag in the pager. */
    private boolean dragToCancel;

    public ViewPagerHost(Context context) {
        super(context);
    }

    /**
     * With false, a drag in progress stops and the pages settle back on the current one, and the
     * rest of the gesture is ignored; the next touch down enables paging again.
     */
    public void setPagingEnabled(boolean enabled) {
        // A cancel is only requested when paging goes from on to off. Switching it off twice does
        // not cancel twice, and switching it on clears a pending cancel.
        dragToCancel = pagingEnabled && !enabled;
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Every gesture starts with paging on, so switching it off lasts for the current
            // gesture only.
            setPagingEnabled(true);
        }
        if (!pagingEnabled) {
            // Without interception, the pager's children get the rest of the gesture.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            if (dragToCancel) {
                // The pager settles on its current page when its drag is cancelled. Switching
                // paging off happens from the pager's own scroll callback, so the cancel waits
                // for the next event instead of re-entering the drag.
                dragToCancel = false;
                // The copy keeps the event's coordinates. obtain takes the event from a pool, so
                // the copy is recycled after use.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            // A down event is not claimed while paging is off. Every later event is consumed and
            // goes nowhere.
            return ev.getActionMasked() != MotionEvent.ACTION_DOWN;
        }
        return super.onTouchEvent(ev);
    }
}
