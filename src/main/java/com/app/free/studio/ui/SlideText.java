package com.app.free.studio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "slide to unlock" text. Once startSliding has been called, a light band can sweep across
 * the text: the band is a gradient in the text's paint, and SlideTextAnimator moves it.
 */
public class SlideText extends TextView {

    private static final int SHINE_COLOR = Color.WHITE;

    private boolean sliding;
    private LinearGradient shimmer;
    private final Matrix shimmerMatrix = new Matrix();
    /** Where the band is: 0 before the text's left edge, 1 past its right edge. */
    private float shimmerProgress;

    public SlideText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the light band into the text, in the current text colour; call after setTextColor. */
    public void startSliding() {
        sliding = true;
        buildShimmer();
    }

    /** Moves the band; SlideTextAnimator calls it on every animation frame. */
    void setShimmerProgress(float progress) {
        shimmerProgress = progress;
        // Before the shader exists only the progress is kept; buildShimmer applies it.
        if (shimmer != null) {
            // The gradient spans one view width left of the view; two widths carry it across.
            shimmerMatrix.setTranslate(progress * 2 * getWidth(), 0);
            shimmer.setLocalMatrix(shimmerMatrix);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is laid out in pixels of the old width, so it is rebuilt for the new one.
        if (sliding) {
            buildShimmer();
        }
    }

    private void buildShimmer() {
        int width = getWidth();
        if (width <= 0) {
            // No size yet; onSizeChanged builds it.
            return;
        }
        int color = getCurrentTextColor();
        // With width 200 the gradient runs from -200 to 0 and the white peak sits at -100; CLAMP
        // paints everything right of 0 in the text colour, so the text looks plain until the band
        // moves in.
        shimmer = new LinearGradient(-width, 0, 0, 0,
                new int[] { color, SHINE_COLOR, color },
                new float[] { 0.3f, 0.5f, 0.7f }, Shader.TileMode.CLAMP);
        getPaint().setShader(shimmer);
        // A new shader has no matrix yet; this puts the band back where it was.
        setShimmerProgress(shimmerProgress);
    }
}
