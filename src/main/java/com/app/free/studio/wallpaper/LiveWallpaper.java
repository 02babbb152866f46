package com.app.free.studio.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.app.free.studio.libs.MatrixHelper;
import com.app.free.studio.libs.ShaderRenderer;
import com.app.free.studio.lockscreen.LockSettings;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The Android live wallpaper: ShaderRenderer's effect chosen by key_gl_wpaper_style, drawn full
 * screen by a GLSurfaceView that renders into the wallpaper engine's surface.
 */
public class LiveWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    /**
     * Draws the effect quad each frame; the mode follows the setting.
     */
    static final class EffectRenderer implements GLSurfaceView.Renderer {
        private final GLSurfaceView view;
        ShaderRenderer shader;
        /**
         * Volatile because the engine's thread sets it in the constructor and the GL thread reads
         * it.
         */
        volatile int mode;

        EffectRenderer(GLSurfaceView view, int mode) {
            this.view = view;
            this.mode = mode;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            // The programs are built here, on the GL thread with its context current.
            shader = new ShaderRenderer(view);
            // Each new surface rebuilds the programs and applies the latest mode, including after
            // the GL context was lost while paused.
            shader.setMode(mode);
            MatrixHelper.initStack();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Runs after onSurfaceCreated, so shader is set.
            GLES20.glViewport(0, 0, width, height);
            // The quad spans -aspect..aspect by -1..1 at z 0, so at camera distance 1 with the
            // near plane at 1 it fills the surface.
            float aspect = (float) width / height;
            MatrixHelper.setProjectFrustum(-aspect, aspect, -1.0f, 1.0f, 1.0f, 10.0f);
            MatrixHelper.setCamera(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            shader.setSize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            shader.draw(MatrixHelper.getFinalMatrix(), -1);
            shader.drawFrame();
        }

        /**
         * Runs on the GL thread (queued by the engine).
         */
        void applyMode(int mode) {
            this.mode = mode;
            // Before the first surface the shader is null. The mode is kept, and onSurfaceCreated
            // applies it.
            if (shader != null) {
                shader.setMode(mode);
            }
        }
    }

    class GLEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        WallpaperGLSurfaceView glView;
        EffectRenderer renderer;

        /**
         * A GLSurfaceView that is never attached to a window: it takes the engine's surface
         * holder, so it draws into the wallpaper.
         */
        final class WallpaperGLSurfaceView extends GLSurfaceView {
            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView adds its surface callback through getHolder() while it is
                // constructed. This must therefore use no field of this class, only the engine's
                // holder.
                return getSurfaceHolder();
            }

            void release() {
                // The view is never attached, so this is the only call that stops its GL thread.
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Made after super.onCreate, when the engine's surface holder exists.
            glView = new WallpaperGLSurfaceView(LiveWallpaper.this);
            // Must come before setRenderer, which starts the GL thread.
            glView.setEGLContextClientVersion(2);
            renderer = new EffectRenderer(glView, LockSettings.getGlWallpaperStyle(LiveWallpaper.this));
            glView.setRenderer(renderer);
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            LockSettings.getPreferences(LiveWallpaper.this).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("key_gl_wpaper_style".equals(key)) {
                // The setting is read here, off the GL thread, and the value is handed over. The
                // shader's GL calls must run on the GL thread, hence queueEvent.
                final int mode = LockSettings.getGlWallpaperStyle(LiveWallpaper.this);
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.applyMode(mode);
                    }
                });
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Rendering runs only while the wallpaper is visible.
                glView.onResume();
            } else {
                glView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            // Unregistered first, so no change is queued to a view being released.
            LockSettings.getPreferences(LiveWallpaper.this).unregisterOnSharedPreferenceChangeListener(this);
            glView.release();
            super.onDestroy();
        }
    }
}
