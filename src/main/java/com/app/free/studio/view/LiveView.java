package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;

/**
 * The live animation over the wallpaper (key_enable_animation): twinkling stars from
 * StarFieldEffect, redrawn on every frame while the view is active. The lock screen makes it
 * active while the screen is on.
 */
public class LiveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private StarFieldEffect stars;
    private boolean active;

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts (true) or stops (false) the frames; with the live animation off it stays inactive. */
    public void setActive(boolean active) {
        // While the live animation setting is off, a request to start still leaves the view
        // inactive.
        boolean value = active && LockSettings.isAnimationEnabled();
        if (this.active == value) {
            return;
        }
        this.active = value;
        if (value) {
            if (stars == null) {
                // The effect is made on the first activation, sized to the screen width. Detaching
                // drops it, so the next activation makes a new one.
                stars = new StarFieldEffect(getContext(), LockSettings.getScreenWidth(getContext()));
            }
            // Nothing stops the frames explicitly: once inactive, onDraw stops asking for the next
            // one.
            postInvalidateOnAnimation();
        }
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stars != null) {
            // Also drawn while inactive, with the state passed along.
            stars.draw(canvas, active, paint);
        }
        if (active) {
            // Ask for the next frame.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared so that after reattaching, setActive(true) is not skipped as a no-op and makes a
        // new effect.
        active = false;
        if (stars != null) {
            stars.release();
            stars = null;
        }
        super.onDetachedFromWindow();
    }
}
