/*
 * Builds a vertical layout of two white, centred text views, with the time above the date, then
 * lets stored settings override their fonts, sizes and visibility. While the view is attached it
 * writes the current time and date and posts a runnable for the next whole minute. That runnable
 * rewrites the text and posts itself again. Detaching removes the pending post, which ends the
 * loop.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

import java.util.Calendar;

/**
 * The lock screen's clock: the time above the date, in the fonts, sizes and visibility the
 * settings give them, refreshed at the start of every minute while the view is attached.
 */
public class DigitalClock extends LinearLayout {

    private final TextView timeView;
    private final TextView dateView;

    /**
     * Each run redraws and then schedules the next run, so a single post keeps the minute chain
     * going.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTime();
            scheduleTick();
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
        dateView = new TextView(context);
        dateView.setTextColor(Color.WHITE);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(dateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Fonts and sizes are applied after the 72 sp and 18 sp defaults, so a stored value can
        // replace those defaults.
        FontHelper.applyFont(context, "key_clock_font", timeView, true);
        FontHelper.applyFont(context, "key_date_font", dateView, true);
        LockSettings.applyTextSize(context, timeView, "key_clock_new_size", TypedValue.COMPLEX_UNIT_SP);
        LockSettings.applyTextSize(context, dateView, "key_date_new_size", TypedValue.COMPLEX_UNIT_SP);
        // When the setting is absent, both views default to visible.
        timeView.setVisibility(LockSettings.getBoolean(context, "key_clock_display", true) ? VISIBLE : GONE);
        dateView.setVisibility(LockSettings.getBoolean(context, "key_date_display", true) ? VISIBLE : GONE);
    }

    /** Shows the current time (24-hour or h:mm, as set) and date. */
    private void updateTime() {
        Calendar now = Calendar.getInstance();
        Context context = getContext();
        // The pattern is read on every update, so a change to the 24-hour setting shows from the
        // next minute.
        String pattern = LockSettings.is24HourFormat(context) ? LockSettings.CLOCK_PATTERN_24H : "h:mm";
        timeView.setText(DateFormat.format(pattern, now));
        dateView.setText(DateFormat.format(context.getString(R.string.date_format), now));
    }

    private void scheduleTick() {
        long now = System.currentTimeMillis();
        // The delay reaches the next whole minute: if now % 60000 is 12500, the tick runs 47500 ms
        // later.
        postDelayed(tick, DateUtils.MINUTE_IN_MILLIS - now % DateUtils.MINUTE_IN_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The text is filled at once, since the first tick may be up to a minute away.
        updateTime();
        scheduleTick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No tick is left pending while detached, and a reattach starts one fresh chain, so ticks
        // never double up.
        removeCallbacks(tick);
    }
}
