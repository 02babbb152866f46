/*
 * Draws a view from one boolean: a green track with the knob at the right when checked, and a grey
 * track with the knob at the left otherwise. A tap goes through onClick, which flips the state
 * and, once a key is set, stores it. Calling setChecked alone only redraws, so an initial state
 * can be shown without writing a setting.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockSettings;

/**
 * An on/off switch drawn as a rounded track with a round knob, bound to a boolean preference:
 * a tap flips it and stores the new state under its key.
 */
public class IosSwitch extends View implements View.OnClickListener {

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5EA;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String key;
    private boolean checked;

    public IosSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** The preference this switch writes when tapped. */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Only a real change triggers a redraw.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
        if (key != null) {
            // The value is stored after the flip, so it holds the new state. With no key, a tap
            // still flips the view but stores nothing.
            LockSettings.putBoolean(getContext(), key, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The view asks for 51 by 31 dp, for example 153 by 93 px at density 3, and resolveSize
        // fits that to the parent's limits.
        int w = resolveSize((int) (51 * density), widthMeasureSpec);
        int h = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding can leave no room, in which case nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the height as corner radius gives fully round ends.
        float radius = h / 2f;
        rect.set(left, top, left + w, top + h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The knob is inset by h/16, but at least 1 px: h = 93 gives an inset of 5.8125 and a knob
        // radius of 40.6875.
        float knobRadius = radius - Math.max(1f, h / 16f);
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
