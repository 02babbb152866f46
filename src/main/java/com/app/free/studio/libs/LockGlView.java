/*
 * Draws the lock-screen wallpaper through an OpenGL ES 2.0 wave mesh that ripples where the user
 * touches. Touch handling on the UI thread writes normalized positions into the static ripple
 * slots of WaveMesh. LockRenderer runs on the GLSurfaceView thread and reads those slots each
 * frame. It builds textures and effects in onSurfaceCreated, sizes render targets and the mesh in
 * onSurfaceChanged, and draws only once the mesh exists. In mirrored mode a particle or shader
 * effect is rendered first and the mesh then draws it rotated; otherwise the mesh samples a sharp
 * and a blurred wallpaper texture.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockScreenView;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockManagerView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public final class LockGlView extends GLSurfaceView implements LockScreenView {
  /**
   * Taken from the GL wallpaper setting; it selects the offscreen-effect path over the
   * two-wallpaper path and flips touch coordinates.
   */
  private boolean mirrored;
  private LockRenderer renderer;
  /**
   * When not mirrored, the mesh samples this sharp wallpaper texture and backTexture, its blurred
   * quarter-size copy; both are -1 in mirrored mode.
   */
  int frontTexture;
  int backTexture;
  int startImageTexture;
  ParticleRenderer startImage;
  ShaderRenderer blurPass;
  WaveMesh waveMesh;
  /**
   * Offscreen target with textureId attached; the mirrored effect renders into it when wake is
   * enabled, and it is sized to the view in onSurfaceChanged.
   */
  private int framebufferId = 0;
  private int textureId = 0;
  /**
   * Holds the blurred copy between the two loadBackgroundTexture calls; it is null before the
   * first call and after the second.
   */
  private Bitmap snapshot;
  /**
   * Second offscreen target, created only in lock mode 7, which caches the one-time blur result.
   */
  private int blurTextureId = 0;
  private int blurFramebufferId = 0;
  private int viewWidth;
  private int viewHeight;
  private int lockMode = 0;
  /**
   * False until the mode-7 blur has been rendered into blurTextureId; it is reset whenever targets
   * are rebuilt, so the cache is redrawn at the new size.
   */
  private boolean blurReady = false;
  private boolean pendingTouch;
  private LockManagerView lockView;
  private long lastTouchTime = 0;
  /**
   * Events arriving within 100 ms of the last started ripple are consumed without starting a new
   * one.
   */
  private long touchIntervalMs = 100;
  private boolean wakeEnabled = true;
  /**
   * Next ripple slot for touches; it cycles 0 to 9, so touches never write slots 10 and 11, which
   * draw uses for automatic ripples.
   */
  private int rippleIndex = 0;

  @SuppressLint("NewApi")
  public LockGlView(Context context) {
    super(context);

    // The client version must be set before setRenderer, which starts the GL thread.
    setEGLContextClientVersion(2);
    mirrored = LockSettings.isGlWallpaperEnabled(context);
    lockMode = LockSettings.getUnlockWallpaperStyle(context);
    wakeEnabled = LockSettings.getBoolean(context, "key_enable_wake", true);
    renderer = new LockRenderer();
    setRenderer(renderer);
    // Continuous mode redraws every frame, so ripple ages keep advancing without further requests.
    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // With wake disabled the event is still consumed, but no ripple starts.
    if (!wakeEnabled) {
      return true;
    }
    long timestamp = System.currentTimeMillis();

    // The gap is measured from the last ripple started, not from the last event received.
    if (timestamp - lastTouchTime <= touchIntervalMs) {
      return true;
    }

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (pendingTouch && lockView != null) {
      }
    } else {
      event.getAction();
    }

    float screenX = event.getX();
    float screenY = event.getY();

    // The slot is shared with the GL thread; update overwrites its position and restarts its age
    // from now.
    WaveMesh.Ripple ripple = WaveMesh.ripples.ripples.get(rippleIndex);
    // Positions are normalized to 0..1 of the view, and mirrored mode flips both axes to match the
    // 180-degree rotation used when the mesh draws. Example: a tap at (270, 480) on a 1080x1920
    // view gives (0.25, 0.25), or (0.75, 0.75) when mirrored.
    if (mirrored) {
      ripple.update(1.0F - screenX / getWidth(), 1.0F - screenY / getHeight(), System.currentTimeMillis());
    } else {
      ripple.update(screenX / getWidth(), screenY / getHeight(), System.currentTimeMillis());
    }

    // With ten touch slots, the eleventh touch reuses slot 0 and overwrites the oldest touch
    // ripple.
    rippleIndex++;
    if (rippleIndex >= 10) {
      rippleIndex = 0;
    }
    lastTouchTime = System.currentTimeMillis();

    requestRender();
    return true;
  }

  @Override
  protected final void onDetachedFromWindow() {
    // Drops the lock view and pauses the GL thread before the superclass tears down the surface.
    lockView = null;
    onPause();
    super.onDetachedFromWindow();
  }

  /**
   * Sets the second u_Ratio component for the shader; in single-texture mode it is pinned to 2.0
   * and v is ignored, and before a mesh exists the call does nothing.
   */
  public final void setWaveStrength(float v) {
    // Read once: a new GL context clears the mesh on the GL thread.
    WaveMesh waveMesh = this.waveMesh;
    if (waveMesh != null) {
      waveMesh.ratioVec[1] = waveMesh.singleTexture ? 2.0F : v;
    }
  }

  /**
   * Needs a current GL context, so it runs on the GL thread; onSurfaceCreated calls it twice in a
   * row. The first call uploads the full wallpaper and keeps a blurred quarter-size copy in
   * snapshot. The second uploads that copy and clears snapshot.
   */
  public final int loadBackgroundTexture() {
    int[] values = new int[1];
    GLES20.glGenTextures(1, values, 0);
    int textureId = values[0];
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    // NEAREST minification with no mipmaps leaves the texture complete at any size.
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

    Bitmap bitmap;
    Context ctx = this.getContext();
    if (this.snapshot == null) {
      bitmap = LockSettings.getWallpaper(ctx);
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      // Example: a 1080x1920 wallpaper becomes 270x480 before blurring. A side under 4 pixels
      // would scale to 0, which createScaledBitmap rejects.
      w = w / 4;
      h = h / 4;
      Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
      this.snapshot = LockSettings.blurBitmap(smallBitmap, ctx);

      // createScaledBitmap can return its source when the size is unchanged, so only a distinct
      // scaled bitmap is recycled here.
      if (smallBitmap != bitmap) {
        smallBitmap.recycle();
      }

      // The texture receives the full-size wallpaper, not the blurred copy, and the wallpaper is
      // recycled only after the upload.
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
      bitmap.recycle();
    } else {
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.snapshot, 0);
      // The GL texture keeps its own copy of the pixels, so the bitmap can be recycled right after
      // upload.
      this.snapshot.recycle();
      this.snapshot = null;
    }
    return textureId;
  }

  @Override
  public final void pause() {
    onPause();
  }

  @Override
  public final void resume() {
    // Resumes the GL thread, then restarts the effect clocks from now.
    onResume();
    if (this.waveMesh != null) {
      WaveMesh.reset();
    }
    // Read once each: a new GL context clears them on the GL thread.
    ShaderRenderer blurPass = this.blurPass;
    ParticleRenderer startImage = this.startImage;
    if (blurPass != null) {

      // This clock is kept in nanoseconds, unlike the millisecond ripple times.
      blurPass.startTime = System.nanoTime();
    }
    if (startImage != null) {
      startImage.resetTime();
    }
  }

  @Override
  public final void clearPendingTouch(boolean flag) {
    pendingTouch = false;
  }

  @Override
  public final void setLockView(LockManagerView view) {
    lockView = view;
  }

  @Override
  public final void dispatchTouch(MotionEvent e) {
    onTouchEvent(e);
  }

  @Override
  public final void hide(int visibility) {
    setVisibility(View.GONE);
  }

  /**
   * Runs on the GL thread; every GL call in this view is made from these three callbacks or from
   * loadBackgroundTexture, which they call.
   */
  final class LockRenderer implements GLSurfaceView.Renderer {
    private LockGlView glView = LockGlView.this;

    @Override
    public final void onDrawFrame(GL10 gl) {
      // Each frame starts cleared with a pushed matrix, and every return path below disables depth
      // testing and pops, which keeps the matrix stack balanced.
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      MatrixHelper.pushMatrix();
      GLES20.glEnable(GLES20.GL_DEPTH_TEST);
      // Before the first onSurfaceChanged there is no mesh or render target, so the frame stays
      // black.
      if (glView.waveMesh == null) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        MatrixHelper.popMatrix();
        return;
      }

      if (glView.mirrored) {
        // Mode 6 draws particles first; drawFrameLayer then runs with the offscreen target bound
        // when wake is enabled, or the screen otherwise.
        if (glView.lockMode == 6) {
          glView.startImage.drawParticles(glView.startImageTexture, glView.viewWidth, glView.viewHeight);

          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glView.wakeEnabled ? glView.framebufferId : 0);

          glView.startImage.drawFrameLayer(glView.viewWidth, glView.viewHeight);
        } else if (glView.lockMode == 7) {
          // The blur is rendered once into blurTextureId with filter 0, then reused every frame
          // with filter 1 until onSurfaceChanged clears blurReady.
          if (!glView.blurReady) {
            ShaderRenderer blurPass = glView.blurPass;
            blurPass.setFilter(0);

            blurPass.draw(MatrixHelper.getFinalMatrix(), -1);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glView.blurFramebufferId);

            blurPass.drawFrame();

            blurPass.setFilter(1);
            glView.blurReady = true;
          }

          glView.blurPass.setFilter(1);
          glView.blurPass.draw(MatrixHelper.getFinalMatrix(), glView.blurTextureId);

          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glView.wakeEnabled ? glView.framebufferId : 0);

          glView.blurPass.drawFrame();
        } else {
          glView.blurPass.setFilter(-1);
          glView.blurPass.draw(MatrixHelper.getFinalMatrix(), -1);

          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glView.wakeEnabled ? glView.framebufferId : 0);

          glView.blurPass.drawFrame();
        }

        // With wake enabled, the effect went to the offscreen texture and the mesh now draws it to
        // the screen rotated 180 degrees about the view axis. With wake disabled, the effect
        // already reached the screen and there is no mesh pass.
        if (glView.wakeEnabled) {
          MatrixHelper.pushMatrix();
          MatrixHelper.rotate(180.0F, 0.0f, 0.0f, 1.0F);

          WaveMesh.unbindFramebuffer(0);
          GLES20.glUseProgram(glView.waveMesh.programId);

          // backTexture is -1 here, but the mesh binds a second texture only outside
          // single-texture mode, which comes from the same setting as mirrored.
          glView.waveMesh.draw(glView.textureId, glView.backTexture, MatrixHelper.getFinalMatrix());

          MatrixHelper.popMatrix();
        }

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        MatrixHelper.popMatrix();
      } else {
        // Non-mirrored frames sample the sharp wallpaper and its blurred copy directly, with no
        // offscreen pass.
        glView.waveMesh.draw(glView.frontTexture, glView.backTexture, MatrixHelper.getFinalMatrix());
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        MatrixHelper.popMatrix();
      }

    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
      // Resources are rebuilt on first layout or in a new context (no mesh yet), on a width change,
      // or when height grows; a shrinking height, such as a keyboard showing, keeps the existing
      // targets.
      if (glView.waveMesh == null || glView.viewWidth != width || height > glView.viewHeight) {
        GLES20.glViewport(0, 0, width, height);
        // Example: 1080x1920 gives an aspect of 0.5625, so the frustum spans -0.5625..0.5625
        // horizontally and -1..1 vertically, seen from z = 3.
        float aspect = (float) width / height;
        MatrixHelper.setProjectFrustum(-aspect, aspect, -1.0F, 1.0F, 1.0F, 10.0F);
        float cameraDistance = 3.0F;
        MatrixHelper.setCamera(0.0F, 0.0F, cameraDistance, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);

        glView.viewWidth = width;
        glView.viewHeight = height;

        // A mesh means the earlier targets belong to this context, so they are freed first (GL
        // ignores the name 0, as when there is no blur target).
        if (glView.waveMesh != null) {
          GLES20.glDeleteTextures(2, new int[] {glView.textureId, glView.blurTextureId}, 0);
          GLES20.glDeleteFramebuffers(2, new int[] {glView.framebufferId, glView.blurFramebufferId}, 0);
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        glView.textureId = textures[0];

        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        glView.framebufferId = framebuffers[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glView.textureId);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Storage is allocated at view size with no pixel data; contents exist once an effect
        // renders into it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, glView.viewWidth, glView.viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glView.framebufferId);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, glView.textureId, 0);

        // Only mode 7 needs the cached-blur target. lockMode is set only in the constructor, so in
        // other modes the blur ids stay 0.
        if (glView.lockMode == 7) {
          int[] blurTextures = new int[1];
          GLES20.glGenTextures(1, blurTextures, 0);
          glView.blurTextureId = blurTextures[0];

          int[] blurFramebuffers = new int[1];
          GLES20.glGenFramebuffers(1, blurFramebuffers, 0);
          glView.blurFramebufferId = blurFramebuffers[0];

          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glView.blurTextureId);

          GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

          GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

          GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

          GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

          GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, glView.viewWidth, glView.viewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

          GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, glView.blurFramebufferId);

          GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, glView.blurTextureId, 0);
        }

        // Forces the mode-7 blur to be redrawn into the new target on the next frame.
        glView.blurReady = false;

        // Restores the screen as the draw target, so the next frame starts from the default
        // framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Elements 0 and 2 become the mesh's width span and depth.
        float[] rotationMatrix = MatrixHelper.getViewParams();
        // The first call builds the mesh and its shader program; later calls rebuild only the
        // geometry, keeping the program and uniform locations.
        if (glView.waveMesh == null) {
          glView.waveMesh = new WaveMesh(glView, width, height, rotationMatrix[0], rotationMatrix[2], glView.wakeEnabled);
        } else {
          glView.waveMesh.buildMesh(width, height, rotationMatrix[0], rotationMatrix[2]);
        }

        if (glView.blurPass != null) {
          glView.blurPass.setSize(width, height);
        }
      }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
      // Each call comes with a new EGL context, in which none of the earlier GL objects exist, so
      // the mesh, effects and render targets are all built again.
      glView.waveMesh = null;
      glView.startImage = null;
      glView.blurPass = null;
      GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0F);

      if (glView.mirrored) {
        // Mirrored mode samples the offscreen target instead, so no wallpaper textures are loaded.
        glView.frontTexture = glView.backTexture = -1;
        if (glView.lockMode == 6) {
          if (glView.startImage == null) {
            glView.startImage = new ParticleRenderer(glView.getContext());
            glView.startImageTexture = ParticleRenderer.loadTexture(glView.getContext(), R.drawable.start);
          }
        } else if (glView.blurPass == null) {
          glView.blurPass = new ShaderRenderer(glView, false);
        }
      } else {
        // Order matters: the first call yields the sharp wallpaper, and the second yields the
        // blurred copy that the first call made.
        glView.frontTexture = loadBackgroundTexture();
        glView.backTexture = loadBackgroundTexture();
      }

      GLES20.glDisable(GLES20.GL_CULL_FACE);
      // Resets the matrix stack for this context before any frame pushes onto it.
      MatrixHelper.initStack();
    }
  }
}
