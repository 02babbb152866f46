/*
 * Draws a colour swatch that measures to 24 dp unless its parent fixes the size, and paints the
 * fill and the ring as two circles of the same radius.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a filled circle of the chosen colour with a thin grey ring, so white shows too.
 */
public class CustomerView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Colour shown until setColor is called.
     */
    private int color = Color.WHITE;

    public CustomerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.LTGRAY);
        // Ring stroke of 1 dp in pixels.
        ring.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps the ring's stroke inside the view; a 48 px view at density 2 gives r = 24 - 2 =
        // 22.
        float r = Math.min(cx, cy) - ring.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        fill.setColor(color);
        canvas.drawCircle(cx, cy, r, fill);
        canvas.drawCircle(cx, cy, r, ring);
    }
}
