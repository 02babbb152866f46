/*
 * Abstract canvas overlay: subclasses draw with a supplied Paint and free resources in release.
 */
package com.app.free.studio.view;

import android.graphics.Canvas;
import android.graphics.Paint;

abstract class OverlayEffect {
    public int radius;

    public abstract void draw(Canvas canvas, boolean shouldAnimate, Paint paint);

    public abstract void release();
}
