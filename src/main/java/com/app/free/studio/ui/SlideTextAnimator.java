package com.app.free.studio.ui;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Sweeps the light band of a SlideText across it, again and again, while the screen is on.
 */
public final class SlideTextAnimator {

    /** One sweep across the text. */
    private static final long SWEEP_DURATION = 2500;

    private ValueAnimator animator;
    private SlideText target;

    /** Starts sweeping over view; a sweep already running over it goes on. */
    public void start(final SlideText view) {
        // A repeated start for the same running view returns, so the sweep does not jump back to
        // the left.
        if (animator != null && animator.isStarted() && target == view) {
            return;
        }
        // Any other animator and its view are let go first.
        release();
        target = view;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener holds view itself, not target.
                view.setShimmerProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Stops the sweep over view and takes the band off the text. */
    public void stop(SlideText view) {
        // Cancels only for the view being swept; the band is reset on any view passed in.
        if (target == view && animator != null) {
            // After cancel, isStarted is false, so the next start for this view builds a new
            // animator.
            animator.cancel();
        }
        view.setShimmerProgress(0f);
    }

    /** Ends the sweep and lets go of the view. */
    public void release() {
        if (animator != null) {
            // Listeners are removed before cancel, so nothing more reaches the old view.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        target = null;
    }
}
