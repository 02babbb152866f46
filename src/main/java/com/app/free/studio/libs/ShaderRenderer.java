/*
 * Renders a screen-sized quad through fragment-shader effects whose sources come from Native,
 * choosing the effect by a style index. The one-argument constructor compiles a program for each
 * style index below UnlockWSettings.wallpaperCount except 6 and lets setMode switch among them.
 * The two-argument constructor compiles only the stored style. setSize must run before drawing to
 * build the buffers and start the clock. Each frame then calls draw, which makes the program
 * current and sets uniforms, attributes and the texture, and then drawFrame, which issues the draw
 * call. All GL calls need a current context on the calling thread.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.app.free.studio.crop.GlUtils;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.UnlockWSettings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * OpenGL ES 2.0
 */
public final class ShaderRenderer {
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int program;
    private int positionLocation;
    private int texCoordLocation;
    private int mvpLocation;
    private int progressLocation;
    /**
     * -1 means draw does not set the "fun" uniform; any value of 0 or more is sent.
     */
    private int filter = -1;
    /**
     * Base for the elapsed time sent as u_progress; set by setSize and resetTime.
     */
    long startTime;
    private int resolutionLocation;
    private int funLocation;
    private float width;
    private float height;
    /**
     * When true, draw restarts the clock every 120 seconds; it is set for style 3.
     */
    private boolean loopAnimation = false;
    private int mode = 0;
    /**
     * Maps a style index to a linked program handle; only the one-argument constructor fills it.
     */
    private HashMap<Integer, Integer> programCache = new HashMap<>();
    /**
     * Stays 0 until setSize, so drawFrame draws nothing before then.
     */
    private int vertexCount = 0;
    private boolean useGlWallpaperStyle;

    /**
     * Builds and caches a program for each style so setMode can switch without compiling.
     */
    public ShaderRenderer(GLSurfaceView glSurfaceView) {
        loadProgramCache(glSurfaceView);
    }

    /**
     * Builds a single program; programCache stays empty, so setMode does nothing on this instance.
     */
    public ShaderRenderer(GLSurfaceView glSurfaceView, boolean useGlWallpaperStyle) {
        this.useGlWallpaperStyle = useGlWallpaperStyle;
        String vertexSource = Native.getLegalBuffer(glSurfaceView.getContext());
        // useGlWallpaperStyle chooses the main effect mode; otherwise the alternate one is used.
        String fragmentSource = selectShaderSource(glSurfaceView, useGlWallpaperStyle ? LockSettings.getGlWallpaperStyle(glSurfaceView.getContext()) : LockSettings.getUnlockWallpaperStyle(glSurfaceView.getContext()));
        // mode is read from the GL style even when fragmentSource came from the unlock style.
        // loopAnimation also picks up the case 3 side effect in selectShaderSource, so it ends up
        // true if either style is 3.
        mode = LockSettings.getGlWallpaperStyle(glSurfaceView.getContext());
        if (mode == 3) {
            loopAnimation = true;
        }
        program = GlUtils.ShaderFactory.createProgram(vertexSource, fragmentSource);
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoor");
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        progressLocation = GLES20.glGetUniformLocation(program, "u_progress");
        resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
    }

    public final void setFilter(int filter) {
        this.filter = filter;
    }

    public final void resetTime() {
        startTime = System.nanoTime();
    }

    private String selectShaderSource(GLSurfaceView glSurfaceView, int mode) {
        String split;
        // Negative styles are treated as 0, and any style above 11 falls to default, which shares
        // case 0's source.
        switch (mode < 0 ? 0 : mode) {
            default:
            case 0:
                split = Native.getLegalUSecond(glSurfaceView.getContext());
                break;
            case 1:
                split = Native.getLegalLikeone(glSurfaceView.getContext());
                break;
            case 2:
                split = Native.getLegalUone(glSurfaceView.getContext());
                break;
            case 3:
                // Sets loopAnimation as a side effect; loadProgramCache, which preloads mode 3,
                // sets it again for the saved mode afterwards.
                loopAnimation = true;
                split = Native.getLegalSta(glSurfaceView.getContext());
                break;
            case 4:
                // Style 4 picks its source by SDK level: Android 8.0 (O) and later get one source,
                // older versions the other.
                split = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Native.getLegalFir(glSurfaceView.getContext()) : Native.getLegalUFive(glSurfaceView.getContext());
                break;
            case 5:
                split = Native.getLegalBut(glSurfaceView.getContext());
                break;
            case 6:
                split = Native.getLegalBug(glSurfaceView.getContext());
                break;
            case 7:
                split = Native.getLegalUFour(glSurfaceView.getContext());
                break;
            case 8:
                split = Native.getLegalPop(glSurfaceView.getContext());
                break;
            case 9:
                split = Native.getLegalLikeSecond(glSurfaceView.getContext());
                break;
            case 10:
                split = Native.getLegalLig(glSurfaceView.getContext());
                break;
            case 11:
                split = Native.getLegalUThree(glSurfaceView.getContext());
                break;
        }
        return split;
    }

    /**
     * Must run before draw, which reads both buffers; it also restarts the clock.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        startTime = System.nanoTime();
        vertexCount = 6;
        float[] vertices = new float[vertexCount * 3];

        // Keeps pixels square: x runs from -ratio to ratio while y runs from -1 to 1; for example,
        // 1080x1920 gives a ratio of 0.5625.
        final float screenRatio = (float) width / (float) height;

        // Two triangles, (-r,-1) (-r,1) (r,1) and (-r,-1) (r,1) (r,-1), cover the quad at z = 0.
        vertices[0] = -screenRatio;
        vertices[1] = -1.0f;
        vertices[2] = 0.0f;
        vertices[3] = -screenRatio;
        vertices[4] = 1.0f;
        vertices[5] = 0.0f;
        vertices[6] = screenRatio;
        vertices[7] = 1.0f;
        vertices[8] = 0.0f;

        vertices[9] = -screenRatio;
        vertices[10] = -1.0f;
        vertices[11] = 0.0f;
        vertices[12] = screenRatio;
        vertices[13] = 1.0f;
        vertices[14] = 0.0f;
        vertices[15] = screenRatio;
        vertices[16] = -1.0f;
        vertices[17] = 0.0f;

        // GL reads from direct memory in native byte order; 18 floats take 18 << 2 = 72 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length << 2);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        // put leaves the position at the end, so it is rewound next; GL reads the attribute data
        // from the buffer's position.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        // Follows the same vertex order as above; t is 1 at the bottom edge and 0 at the top,
        // matching bitmaps uploaded top row first.
        float[] texCoord = {
                0, 1,
                0, 0,
                1, 0,
                0, 1,
                1, 0,
                1, 1
        };
        ByteBuffer texBuffer = ByteBuffer.allocateDirect(texCoord.length * 4);
        texBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = texBuffer.asFloatBuffer();
        texCoordBuffer.put(texCoord);
        ((Buffer) texCoordBuffer).position(0);
    }

    /**
     * Index 6 is skipped, and a handle of 0, meaning creation failed, isn't cached.
     */
    private void loadProgramCache(GLSurfaceView glSurfaceView) {
        int programHandle;
        int pos;
        String vertexSource = Native.getLegalBuffer(glSurfaceView.getContext());
        programHandle = 0;
        pos = 0;
        final int wallpaperCount = UnlockWSettings.wallpaperCount;
        while (pos < wallpaperCount) {
            if (pos != 6) {
                programHandle = GlUtils.ShaderFactory.createProgram(vertexSource, selectShaderSource(glSurfaceView, pos));

                if (programHandle != 0) {
                    programCache.put(pos, programHandle);
                }
            }
            pos++;
        }

        // If the saved style has no cached program, programHandle keeps whatever the last
        // createProgram in the loop returned.
        pos = LockSettings.getGlWallpaperStyle(glSurfaceView.getContext());

        if (programCache.containsKey(pos)) {
            programHandle = programCache.get(pos);
        }
        // Only mode 3 loops its time uniform, whatever the mode 3 preload above set.
        loopAnimation = pos == 3;
        program = programHandle;
        positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTexCoor");
        mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        progressLocation = GLES20.glGetUniformLocation(programHandle, "u_progress");
        resolutionLocation = GLES20.glGetUniformLocation(programHandle, "resolution");
    }

    /**
     * A style with no cached program is ignored, leaving the program, locations and mode as they
     * were. Locations are re-queried because each program has its own.
     */
    public final void setMode(int pos) {
        if (programCache.containsKey(pos)) {
            program = programCache.get(pos);
            positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoor");
            mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            progressLocation = GLES20.glGetUniformLocation(program, "u_progress");
            resolutionLocation = GLES20.glGetUniformLocation(program, "resolution");
            mode = pos;
            if (mode == 3) {
                loopAnimation = true;
            } else {
                loopAnimation = false;
            }
        }
    }

    /**
     * Sets up one frame's program, uniforms, attributes and texture; drawFrame must follow to
     * draw, and setSize must have run first for the buffers.
     */
    public final void draw(float[] m, int textureId) {
        final int localProgram = program;
        GLES20.glUseProgram(localProgram);
        if (filter >= 0) {
            // The location is looked up on every call rather than stored.
            funLocation = GLES20.glGetUniformLocation(localProgram, "fun");
            GLES20.glUniform1i(funLocation, filter);
        }
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, m, 0);
        float elapsedTime = (System.nanoTime() - startTime) / 1000000000.0f;
        // With looping, a frame at 120 seconds or later still sends that time, e.g. 120.01, and
        // the next frame starts again near 0.
        if (loopAnimation) {
            if (elapsedTime >= 120) {
                startTime = System.nanoTime();
            }
        }
        GLES20.glUniform1f(progressLocation, elapsedTime);
        GLES20.glUniform2f(resolutionLocation, width, height);

        // The strides are 3 floats * 4 bytes = 12 and 2 floats * 4 bytes = 8, matching the packed
        // arrays from setSize.
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // With 0 or a negative id, nothing is bound and whatever texture is already bound stays in
        // use.
        if (textureId > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
    }

    /**
     * Render the shape.
     */
    @SuppressLint("NewApi")
    public final void drawFrame() {
        // Draws vertexCount vertices (6 after setSize) using the program and attributes that draw
        // set up.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
    }
}
