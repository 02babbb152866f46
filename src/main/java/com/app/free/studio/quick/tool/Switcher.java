/*
 * Draws a round on/off toggle and keeps its checked state. performClick flips the state, runs the
 * view's own click handling, and then reports the new state to the OnSwitchListener; setChecked
 * only stores the state and redraws. The checked flag drives two things: onCreateDrawableState, so
 * a state-list icon can react to state_checked, and onDraw, which picks the disc colour under the
 * icon.
 */
package com.app.free.studio.quick.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round quick-tool toggle: its icon sits on a disc that is white while on and dim while off.
 * A tap flips it and tells the listener; setChecked from code only shows the state.
 */
public class Switcher extends ImageView {

    public interface OnSwitchListener {
        void onSwitch(Switcher switcher, boolean checked);
    }

    /**
     * Merged into the drawable state while checked; its single entry is why onCreateDrawableState
     * asks for one extra slot.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    private static final int COLOR_ON = 0xE6FFFFFF;
    private static final int COLOR_OFF = 0x40000000;

    private boolean checked;
    private OnSwitchListener onSwitchListener;
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches performClick, where the state flips.
        setClickable(true);
        discPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        onSwitchListener = listener;
    }

    public void setChecked(boolean checked) {
        // An unchanged value returns early, so no drawable-state rebuild and no redraw happen;
        // refreshDrawableState reruns onCreateDrawableState and invalidate reruns onDraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener on the view already
        // sees the new state. A set listener makes the click count as handled even when no
        // OnClickListener ran.
        setChecked(!checked);
        boolean handled = super.performClick();
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(this, checked);
            handled = true;
        }
        return handled;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, centred: a 120x80 view gets radius 40 at (60, 40).
        // The disc is drawn before super.onDraw so the icon lands on top.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        discPaint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, discPaint);
        super.onDraw(canvas);
    }
}
