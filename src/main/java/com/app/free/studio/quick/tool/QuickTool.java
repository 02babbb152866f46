package com.app.free.studio.quick.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The quick page with its sliding quick-tools panel. The first child is the page content; the
 * second child is the panel, laid at the bottom and, while collapsed, moved fully below the
 * bottom edge. Dragging up from the bottom band ({@link #getPanelHeight()} pixels) pulls the panel
 * up; a drag down or a tap closes it. The slide offset runs from 0 (collapsed) to 1 (open).
 *
 * LockManagerView also forwards touches that start in the bottom band to
 * {@link #dispatchTouchEvent} in its own coordinates, so touches are placed by their raw (screen)
 * coordinates and moved into this view's coordinates before the children get them.
 */
public class QuickTool extends FrameLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(float slideOffset);

        void onPanelStateChanged(PanelState panelState);
    }

    /** Height of the bottom band a drag opens the panel from (the camera strip). */
    private static final int DRAG_BAND_DP = 48;
    /**
     * In dp per second; a release faster than this picks the direction whatever the offset.
     */
    private static final int MIN_FLING_DP = 400;
    /** Time to slide over the whole range; shorter slides take their share of it. */
    private static final int SETTLE_MS = 250;

    /** What the current gesture does: nothing here, only the children, or may drag the panel. */
    private static final int TOUCH_NONE = 0, TOUCH_CHILDREN = 1, TOUCH_PANEL = 2;

    private final int dragBandHeight;
    private final int touchSlop;
    private final int minFlingVelocity;

    private float slideOffset = 0f;
    private PanelState panelState = PanelState.COLLAPSED;
    private PanelSlideListener panelSlideListener;
    private OnClickListener panelClickListener;

    private ValueAnimator settleAnimator;
    private PanelState settleTarget;

    private int touchMode = TOUCH_NONE;
    private boolean dragging, childDisallowsDrag, childrenGetTouch;
    private float downRawX, downRawY, dragStartOffset;
    private VelocityTracker velocityTracker;
    private final int[] screenLocation = new int[2];

    public QuickTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Scaled by density: at 3.0 the band is 144 px and the fling threshold 1200 px/s.
        dragBandHeight = Math.round(DRAG_BAND_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = Math.round(MIN_FLING_DP * density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** Gets taps on the open panel that no tool takes, and taps beside the open panel. */
    public void setPanelClickListener(OnClickListener listener) {
        // Only a panel already added gets the listener; taps beside the open panel reach it
        // through dispatchTouchEvent.
        panelClickListener = listener;
        View panel = getPanel();
        if (panel != null) {
            panel.setOnClickListener(listener);
        }
    }

    /** Height of the band, measured from the bottom edge, that a drag opens the panel from. */
    public int getPanelHeight() {
        return dragBandHeight;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    /** Slides the panel open (EXPANDED) or shut (COLLAPSED). */
    public void setPanelState(PanelState state) {
        // While a slide runs, compare with its target, not DRAGGING, so a repeated request doesn't
        // restart it and an opposite one reverses it.
        if (settleAnimator != null ? settleTarget == state : panelState == state) {
            return;
        }
        smoothSlideTo(state);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSlideRange() {
        View panel = getPanel();
        return panel == null ? 0 : panel.getHeight();
    }

    private void applyOffset() {
        View panel = getPanel();
        if (panel != null) {
            // Offset 1 leaves the panel where it is laid out, 0 moves it its full height down; a
            // 300 px panel at 0.25 sits 225 px down.
            panel.setTranslationY((1f - slideOffset) * panel.getHeight());
        }
    }

    private void setSlideOffset(float offset) {
        // Clamped to 0..1; an unchanged offset doesn't notify the listener again.
        offset = Math.max(0f, Math.min(1f, offset));
        if (offset == slideOffset) {
            return;
        }
        slideOffset = offset;
        applyOffset();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(offset);
        }
    }

    private void updateState(PanelState state) {
        if (panelState != state) {
            panelState = state;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelStateChanged(state);
            }
        }
    }

    private void stopSettling() {
        ValueAnimator animator = settleAnimator;
        // Cleared before cancel, because cancel ends the animator at once and its end listener
        // must then see it as replaced.
        settleAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    private void smoothSlideTo(final PanelState target) {
        stopSettling();
        final float to = target == PanelState.EXPANDED ? 1f : 0f;
        if (getSlideRange() == 0 || slideOffset == to) {
            // Not laid out yet, or already there: no slide to show.
            setSlideOffset(to);
            updateState(target);
            return;
        }
        updateState(PanelState.DRAGGING);
        final ValueAnimator animator = ValueAnimator.ofFloat(slideOffset, to);
        // Scales with distance: 0.4 to 1 takes 0.6 × 250 = 150 ms; at least 1 ms.
        animator.setDuration(Math.max(1, (long) (SETTLE_MS * Math.abs(to - slideOffset))));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (settleAnimator == animator) {
                    setSlideOffset((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A stopped slide has been replaced already (settleAnimator no longer is this one).
                if (settleAnimator == animator) {
                    settleAnimator = null;
                    setSlideOffset(to);
                    updateState(target);
                }
            }
        });
        settleTarget = target;
        settleAnimator = animator;
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The panel height can change at layout, so the translation is worked out again to keep a
        // collapsed panel fully hidden.
        applyOffset();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // A tool that claims the gesture (the brightness bar) keeps the panel from dragging.
        childDisallowsDrag = disallow;
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    /** Hands an event to the children in this view's coordinates; true when one took it. */
    private boolean dispatchToChildren(MotionEvent event, int action) {
        MotionEvent local = MotionEvent.obtain(event);
        getLocationOnScreen(screenLocation);
        // Raw position minus this view's screen position, so events forwarded in LockManagerView's
        // coordinates land correctly.
        local.setLocation(event.getRawX() - screenLocation[0], event.getRawY() - screenLocation[1]);
        local.setAction(action);
        boolean handled = super.dispatchTouchEvent(local);
        local.recycle();
        return handled;
    }

    private boolean onThis(float x, float y) {
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            getLocationOnScreen(screenLocation);
            float x = rawX - screenLocation[0];
            float y = rawY - screenLocation[1];
            dragging = false;
            childDisallowsDrag = false;
            if (!isShown() || !onThis(x, y)) {
                touchMode = TOUCH_NONE;
                return false;
            }
            View panel = getPanel();
            // Includes the translation, so a collapsed panel's top is at or below the bottom edge.
            float panelTop = panel == null ? getHeight() : panel.getTop() + panel.getTranslationY();
            childrenGetTouch = y >= panelTop;
            // A slide still settling counts as open.
            if (slideOffset > 0f || settleAnimator != null) {
                // Open: the panel owns the page; the content beside it gets nothing.
                touchMode = TOUCH_PANEL;
            } else {
                // Collapsed, children get every touch, including those in the bottom band that may
                // still become a drag.
                touchMode = y >= getHeight() - dragBandHeight ? TOUCH_PANEL : TOUCH_CHILDREN;
                childrenGetTouch = true;
            }
            if (touchMode == TOUCH_CHILDREN) {
                return dispatchToChildren(event, action);
            }
            downRawX = rawX;
            downRawY = rawY;
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(event);
            if (childrenGetTouch) {
                dispatchToChildren(event, action);
            }
            // Claims the gesture even when no child takes the down, so the moves that drag the
            // panel arrive here.
            return true;
        }
        if (touchMode == TOUCH_NONE) {
            return false;
        }
        if (touchMode == TOUCH_CHILDREN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchMode = TOUCH_NONE;
            }
            // getAction keeps the pointer index bits of multi-touch events.
            return dispatchToChildren(event, event.getAction());
        }
        velocityTracker.addMovement(event);
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                float dy = rawY - downRawY;
                // Up opens, down closes; a move that can't change the offset stays with the tools.
                boolean canSlide = dy < 0 ? slideOffset < 1f : slideOffset > 0f;
                // A drag needs more than the slop vertically and more vertical than horizontal
                // movement: with slop 24, dy -30 and dx 10 starts one, dx 35 doesn't.
                if (childDisallowsDrag || !canSlide || Math.abs(dy) <= touchSlop
                        || Math.abs(dy) <= Math.abs(rawX - downRawX)) {
                    if (childrenGetTouch) {
                        dispatchToChildren(event, event.getAction());
                    }
                    return true;
                }
                dragging = true;
                stopSettling();
                dragStartOffset = slideOffset;
                if (childrenGetTouch) {
                    // Children get a cancel so a press under the finger doesn't turn into a click.
                    dispatchToChildren(event, MotionEvent.ACTION_CANCEL);
                }
                updateState(PanelState.DRAGGING);
            }
            // A pixel short of open while the finger is down: LockManagerView takes offset 1 as
            // a finished slide and stops handing this gesture's release on.
            setSlideOffset(Math.min(dragStartOffset + (downRawY - rawY) / Math.max(getSlideRange(), 1),
                    1f - 1f / Math.max(getSlideRange(), 1)));
            // Dragged back to 0, the state is COLLAPSED though the finger is still down.
            updateState(slideOffset <= 0f ? PanelState.COLLAPSED : PanelState.DRAGGING);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchMode = TOUCH_NONE;
            if (dragging) {
                dragging = false;
                // Pixels per second; negative is upward.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityY = velocityTracker.getYVelocity();
                PanelState target;
                if (velocityY < -minFlingVelocity) {
                    target = PanelState.EXPANDED;
                } else if (velocityY > minFlingVelocity) {
                    target = PanelState.COLLAPSED;
                } else {
                    // A slow release opens from halfway up or more.
                    target = slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
                }
                smoothSlideTo(target);
            } else if (childrenGetTouch) {
                dispatchToChildren(event, event.getAction());
            } else if (action == MotionEvent.ACTION_UP && panelClickListener != null) {
                // A tap beside the open panel.
                panelClickListener.onClick(this);
            }
            return true;
        default:
            // Once dragging, children get nothing more; they were already cancelled.
            if (!dragging && childrenGetTouch) {
                dispatchToChildren(event, event.getAction());
            }
            return true;
        }
    }
}
