/*
 * Draws a particle effect with a shader program compiled from two sources returned by Native,
 * feeding it elapsed time, a texture unit and the surface size. It owns a ParticleSystem of 10000
 * particles. drawParticles makes the program current, advances the system, sets the uniforms and
 * passes itself to particles.bindData, with getIndexLocation exposing the a_Index attribute.
 * drawFrameLayer then clears the frame and draws the particles with additive blending. The
 * constructor and the drawing methods call GL, so they need a current GL context on the calling
 * thread.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.app.free.studio.crop.GlUtils;
import com.app.free.studio.stars.lock.R;

public final class ParticleRenderer {
    private final int unitLocation;
    private final int indexLocation;
    private final int timeLocation;
    private final int resolutionLocation;
    private ParticleSystem particles;
    private int program;
    private long startTime;

    public ParticleRenderer(Context context) {
        program = GlUtils.ShaderFactory.createProgram(Native.getLegalParv(context), Native.getLegalParf(context));
        timeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        unitLocation = GLES20.glGetUniformLocation(program, "u_Unit");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
        indexLocation = GLES20.glGetAttribLocation(program, "a_Index");
        // Time zero for the u_Time uniform; resetTime moves it.
        startTime = System.nanoTime();
        particles = new ParticleSystem(10000);
    }

    public final void resetTime() {
        startTime = System.nanoTime();
    }

    public final int getIndexLocation() {
        return indexLocation;
    }

    /**
     * Returns 0 when no texture name could be generated or the bitmap failed to decode; in the
     * latter case the generated name is deleted again. The caller owns the returned texture.
     */
    public static int loadTexture(Context context, int resourceId) {
        int textureId = 0;
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        if (textureIds[0] != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;   // No pre-scaling

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.start, options);
            if (bitmap == null) {
                GLES20.glDeleteTextures(1, textureIds, 0);
            } else {
                // Bind to the texture in OpenGL
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

                // Set filtering
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

                // Needed because the min filter samples mipmaps; without them the texture is
                // incomplete and samples as black.
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

                // Recycle the bitmap, since its data has been loaded into OpenGL.
                bitmap.recycle();

                // Unbinds so later texture calls can't change this texture by accident.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                textureId = textureIds[0];
            }
        }
        return textureId;
    }

    public final void drawParticles(int textureId, int width, int height) {
        GLES20.glUseProgram(program);

        // Nanoseconds to seconds, e.g. 2,500,000,000 ns gives 2.5.
        float elapsedTime = (System.nanoTime() - startTime) / 1000000000.0f;

        // Advances the system by 1000 update steps on each drawParticles call.
        for (int i = 0; i < 1000; i++) {
            particles.update();
        }

        // Pass the elapsed time
        GLES20.glUniform1f(timeLocation, elapsedTime);

        // Bind the texture to unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture goes on unit 0, which is the value given to the sampler uniform below.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(unitLocation, 0);

        GLES20.glUniform2f(resolutionLocation, width, height);

        particles.bindData(this);
    }

    /**
     * glUseProgram is called only in drawParticles, so it must run before this in the same frame
     * for the particles to draw with this program.
     */
    public final void drawFrameLayer(int width, int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Clear the color and depth buffers.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Set up our viewport.
        GLES20.glViewport(0, 0, width, height);

        // With source and destination factors both GL_ONE, overlapping particles add their colors
        // and brighten.
        GLES20.glEnable(GLES20.GL_BLEND);
        // Use additive blending.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

        particles.draw();

        // Disable blending.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
