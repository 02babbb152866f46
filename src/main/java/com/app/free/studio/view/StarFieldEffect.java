/*
 * Draws a field of twinkling star sprites from one shared star bitmap. The constructor sizes the
 * particle array, then loadResources decodes the bitmap, reads the screen size and seeds every
 * slot through resetParticle. Each draw call paints every particle, centred on its position and
 * scaled by its alpha and its own scale. When animate is true, draw also moves alpha by 0.02
 * between 0.1 and 0.9 and lowers life. A particle whose life reaches zero is re-seeded in place,
 * and release recycles the shared bitmap once drawing ends.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

import java.util.Random;

public final class StarFieldEffect extends OverlayEffect {

    private Random random = new Random();
    private int offsetX;
    private int offsetY;

    private Bitmap starBitmap;

    private int screenWidth;
    private int screenHeight;
    /**
     * The constructor sets this to 70 before allocating particles; every loop runs to this count,
     * so it must equal the array length.
     */
    private int particleCount = 80;
    private Particle[] particles;

    public StarFieldEffect(Context context, int width) {
        particleCount = 70;
        // The array must exist before loadResources, because resetParticle stores each new
        // Particle into it.
        particles = new Particle[particleCount];
        this.loadResources(context);
    }

    private void loadResources(Context context) {
        try {
            this.radius = 20;
            starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);
            // Screen size is read before seeding, since resetParticle draws x and y ranges from
            // it.
            screenWidth = LockSettings.getScreenWidth(context);
            screenHeight = LockSettings.getScreenHeight(context);
            // Negative half-size offsets centre the sprite on the translated origin; a
            // 40-pixel-wide star gives offsetX -20.
            offsetX = -starBitmap.getWidth() / 2;
            offsetY = -starBitmap.getHeight() / 2;

            for (int i = 0; i < particleCount; i += 1) {
                // isNew true creates each Particle; the x and y arguments are not read by
                // resetParticle.
                resetParticle(i, 0f, 0f, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void draw(Canvas canvas, boolean animate, Paint paint) {
        try {
            for (int i = 0; i < particleCount; ++i) {
                Particle particle = this.particles[i];
                float locationX = particle.x;
                float locationY = particle.y;
                canvas.save();
                // Clamps alpha and flips direction at the ends, so paint alpha stays between 28
                // (0.1/0.9*255) and 255 (0.9/0.9*255).
                if (particle.alpha >= 0.9F) {
                    particle.alpha = 0.9F;
                    particle.rising = false;
                } else if (particle.alpha < 0.1F) {
                    particle.alpha = 0.1F;
                    this.particles[i].rising = true;
                }
                canvas.translate(locationX, locationY);
                // The two scales multiply, so a star shrinks as it fades; alpha 0.5 with scale 0.8
                // draws at 0.4 size.
                canvas.scale(particle.alpha, particle.alpha);
                canvas.scale(particle.scale, particle.scale);
                paint.setAlpha((int) ((particle.alpha / 0.9F) * 255.0F));
                canvas.drawBitmap(starBitmap, offsetX, offsetY, paint);
                canvas.restore();
                // With animate false, alpha and life stay frozen, so no particle reaches zero life
                // and gets re-seeded.
                if (animate) {
                    if (particle.rising) {
                        particle.alpha = (particle.alpha + 0.02F);
                    } else {
                        particle.alpha = (particle.alpha - 0.02F);
                    }
                    // Life starts between 0.3 and 1.0, so a star lasts 600 to 2000 animated frames
                    // (0.3/0.0005 to 1/0.0005).
                    particle.life = (particle.life - 0.0005F);
                }
                if (particle.life <= 0f) {
                    // Reuses the same Particle object in place instead of allocating a new one.
                    resetParticle(i, 0.0F, 0.0F, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void release() {
        try {
            // The null and isRecycled checks let release be called more than once.
            if (starBitmap != null && !starBitmap.isRecycled()) {
                starBitmap.recycle();
                starBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-randomises one slot: speed is clamped to [0.1, 0.9], life has a floor of 0.3 and scale a
     * floor of 0.5.
     */
    private void resetParticle(int particleIndex, float x, float y, boolean isNew) {
        Particle particle;
        if (isNew) {
            particle = new Particle();
        } else {
            particle = this.particles[particleIndex];
        }

        particle.speed = random.nextFloat();
        if (particle.speed < 0.1F) {
            particle.speed = 0.1F;
        } else if (particle.speed > 0.9F) {
            particle.speed = 0.9F;
        }

        particle.life = random.nextFloat();
        if (particle.life < 0.3F) {
            particle.life = 0.3F;
        }

        // Starting alpha equals speed, so stars begin at varied brightness already inside draw's
        // 0.1 to 0.9 range.
        particle.alpha = particle.speed;
        particle.scale = random.nextFloat();
        if (particle.scale < 0.5F) {
            particle.scale = 0.5F;
        }

        particle.rising = true;
        // Because speed is at most 0.9, cycleLength always exceeds screenHeight; height 1920 with
        // speed 0.5 gives 3840, so y may land below the screen. Random.nextInt throws if
        // screenWidth or cycleLength is not positive.
        particle.cycleLength = (int) (screenHeight / particle.speed);
        particle.x = random.nextInt(screenWidth);
        particle.y = random.nextInt(particle.cycleLength);
        this.particles[particleIndex] = particle;
    }

    /**
     * Per-star state that draw and resetParticle mutate in place.
     */
    public final class Particle {
        /**
         * Direction of the alpha change: true adds 0.02 per animated frame, false subtracts it.
         */
        boolean rising;
        private float alpha;
        private float speed;
        float life;
        float scale;
        int cycleLength;
        float x;
        float y;
    }
}
