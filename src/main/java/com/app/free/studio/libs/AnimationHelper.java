package com.app.free.studio.libs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Fades a view in or out, and the lock screen's unlock exits (unlock animation styles 1..10). The
 * listener hears when an exit has ended.
 */
public final class AnimationHelper {

    public interface Listener {
        void onAnimationEnd();
    }

    /** Length of the exits that take no duration. */
    private static final long DEFAULT_DURATION = 500L;

    private Listener listener;

    /**
     * One listener object is shared by all exits. It reports to whichever Listener is set when the
     * exit ends.
     */
    private final Animator.AnimatorListener endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    };

    /**
     * null stops the reports.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows view and fades it from transparent to opaque. */
    public void animateIn(View view, long duration, long delay) {
        view.setVisibility(View.VISIBLE);
        // Alpha is set to 0 first so the fade always starts from transparent, even on a view that
        // was already shown.
        view.setAlpha(0f);
        // Not an exit: the listener is not told.
        begin(view, duration, delay, new DecelerateInterpolator()).setListener(null).alpha(1f);
    }

    /** Fades view out (exit 1). */
    public void animateOut(View view, long duration, long delay) {
        begin(view, duration, delay, new AccelerateInterpolator()).alpha(0f);
    }

    /** Grows view while it fades out, as if it passed the viewer (exit 2). */
    public void animateOutScaled(View view, long duration, long delay) {
        begin(view, duration, delay, new AccelerateInterpolator()).scaleX(1.5f).scaleY(1.5f).alpha(0f);
    }

    /** Lets view fall down out of the screen (exit 3). */
    public void animateOutDropping(View view) {
        // The view falls by the larger of its own height and the window's, so it leaves the screen
        // even when it is smaller than the window.
        begin(view, DEFAULT_DURATION, 0, new AccelerateInterpolator())
                .translationY(Math.max(view.getHeight(), view.getRootView().getHeight()));
    }

    /** Slides view out to the left (direction 0) or to the right (1) (exits 4 and 5). */
    public void animateOutSliding(View view, long duration, int direction) {
        // Uses the larger of the view's width and the window's width, so the view leaves the
        // screen either way.
        float distance = Math.max(view.getWidth(), view.getRootView().getWidth());
        begin(view, duration, 0, new AccelerateInterpolator())
                .translationX(direction == 0 ? -distance : distance);
    }

    /** Turns view edge-on about its vertical (direction 0) or horizontal (1) axis (exits 6 and 7). */
    public void animateOutFlipping(View view, long duration, int direction) {
        // Direction 0 turns the view about Y only. Any other value turns it about X.
        begin(view, duration, 0, new AccelerateInterpolator())
                .rotationY(direction == 0 ? 90f : 0f).rotationX(direction == 0 ? 0f : 90f).alpha(0f);
    }

    /** Spins view clockwise (direction 0) or anticlockwise (1) while it shrinks away (exits 8 and 9). */
    public void animateOutRotating(View view, long duration, int direction) {
        // Any direction other than 0 spins the view anticlockwise.
        begin(view, duration, 0, new AccelerateInterpolator())
                .rotation(direction == 0 ? 180f : -180f).scaleX(0f).scaleY(0f).alpha(0f);
    }

    /** Shrinks view to nothing at its centre (exit 10). */
    public void animateOutShrinking(View view) {
        // There is no fade: the view ends at scale 0 with its alpha unchanged.
        begin(view, DEFAULT_DURATION, 0, new AccelerateInterpolator()).scaleX(0f).scaleY(0f);
    }

    private ViewPropertyAnimator begin(View view, long duration, long delay, Interpolator interpolator) {
        ViewPropertyAnimator animator = view.animate();
        // A new animation replaces the one running on the view, without telling the listener.
        animator.setListener(null);
        // The listener is cleared before the cancel, so the cancelled animation's end does not
        // reach endListener.
        animator.cancel();
        // The view's animator keeps these settings for later animations, so every call sets all of
        // them, including a delay of 0.
        animator.setDuration(duration).setStartDelay(delay).setInterpolator(interpolator)
                .setListener(endListener);
        return animator;
    }
}
