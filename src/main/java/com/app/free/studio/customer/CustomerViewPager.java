package com.app.free.studio.customer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontal pager: each adapter page fills the pager and the pages sit side by side. A sideways
 * drag moves them with the finger; on release the pager settles on the nearest page, or on the
 * neighbour the finger flung towards. Scrolling is reported like the support ViewPager does it:
 * position is the page at the left edge and positionOffset the part of it (0..1) scrolled away.
 */
public class CustomerViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    /** Longest settle, for a whole page width. */
    private static final int MAX_SETTLE_DURATION = 600;
    /** A release faster than this (dp per second) that moved at least MIN_FLING_DISTANCE dp is a fling. */
    private static final int MIN_FLING_VELOCITY = 400;
    private static final int MIN_FLING_DISTANCE = 25;

    private PageAdapter adapter;
    /** The adapter's page objects, by position. */
    private final ArrayList<Object> items = new ArrayList<Object>();
    private int currentItem;
    private OnPageChangeListener pageChangeListener;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private final int flingDistance;

    private float downX;
    private float downY;
    private float lastMotionX;
    private boolean dragging;
    /** False while the pager is to ignore drags (see PageHost.setPagingEnabled). */
    boolean pagingEnabled = true;

    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                scrollTo(x, 0);
                pageScrolled(x);
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                }
            }
        }
    };

    public CustomerViewPager(Context context) {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The paging slop is twice the touch slop, so a list inside a page claims its own
        // gestures first.
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_FLING_DISTANCE * density);
    }

    /** Adds every page of the adapter. */
    public void setAdapter(PageAdapter newAdapter) {
        adapter = newAdapter;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            items.add(adapter.instantiateItem(this, i));
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to item, animated; before layout onSizeChanged puts it in view. */
    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, items.size() - 1));
        boolean selected = item != currentItem;
        currentItem = item;
        smoothScrollTo(item * getPageWidth());
        // Told after the move has started, so a listener that moves elsewhere has the last word.
        if (selected && pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    private void smoothScrollTo(int destX) {
        int startX = getScrollX();
        int dx = destX - startX;
        removeCallbacks(settleStep);
        scroller.abortAnimation();
        if (dx == 0) {
            pageScrolled(startX);
            return;
        }
        int pageWidth = getPageWidth();
        int duration = (int) (MAX_SETTLE_DURATION * Math.abs(dx) / (float) Math.max(pageWidth, 1));
        scroller.startScroll(startX, 0, dx, 0, Math.max(duration, 50));
        postOnAnimation(settleStep);
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Reports the scroll position xpos to the listener as page, fraction and pixels. */
    private void pageScrolled(int xpos) {
        int pageWidth = getPageWidth();
        if (pageWidth <= 0 || pageChangeListener == null) {
            return;
        }
        int position = xpos / pageWidth;
        int offsetPixels = xpos - position * pageWidth;
        pageChangeListener.onPageScrolled(position, offsetPixels / (float) pageWidth, offsetPixels);
    }

    /** Ends a drag in progress and settles back on the current page. */
    void cancelDrag() {
        if (dragging) {
            endDrag();
            setCurrentItem(currentItem);
        }
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Starts a drag once the finger has gone further sideways than the slop and than up or down. */
    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastMotionX = dx > 0 ? downX + touchSlop : downX - touchSlop;
            scroller.abortAnimation();
            removeCallbacks(settleStep);
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        if (!pagingEnabled) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            lastMotionX = downX;
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfSideways(ev);
        }
        trackVelocity(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (!pagingEnabled) {
            // A drag stopped by setPagingEnabled(false) already settles; the rest of the gesture
            // is swallowed.
            return action != MotionEvent.ACTION_DOWN;
        }
        trackVelocity(ev);
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            if (dragging || startDragIfSideways(ev)) {
                performDrag(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                int target = determineTargetPage(velocity, (int) (ev.getX() - downX));
                endDrag();
                setCurrentItem(target);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
            break;
        }
        return true;
    }

    private void performDrag(float x) {
        float deltaX = lastMotionX - x;
        lastMotionX = x;
        float scrollX = getScrollX() + deltaX;
        float maxX = (items.size() - 1) * getPageWidth();
        scrollX = Math.max(0, Math.min(scrollX, maxX));
        // Keep the fraction of a pixel for the next move.
        lastMotionX += scrollX - (int) scrollX;
        scrollTo((int) scrollX, 0);
        pageScrolled((int) scrollX);
    }

    private int determineTargetPage(int velocity, int deltaX) {
        int pageWidth = Math.max(getPageWidth(), 1);
        int position = getScrollX() / pageWidth;
        float offset = (getScrollX() - position * pageWidth) / (float) pageWidth;
        if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            // Finger moving right shows the left page.
            return velocity > 0 ? position : position + 1;
        }
        return offset >= 0.5f ? position + 1 : position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (child.getVisibility() == GONE || position < 0) {
                continue;
            }
            int left = getPaddingLeft() + position * pageWidth;
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Keep the current page in view at the new width.
            scroller.abortAnimation();
            removeCallbacks(settleStep);
            int x = currentItem * getPageWidth();
            scrollTo(x, 0);
            pageScrolled(x);
        }
    }
}
