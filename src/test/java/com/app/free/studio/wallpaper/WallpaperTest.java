/*
 * Robolectric tests for choosing a lock-screen background and a lock-screen or live-wallpaper
 * effect. Picks are made through the settings lists, and `LockSettings` holds the results. The
 * lock screen layout is then inflated afresh, and its background colour is sampled or touch events
 * are sent to it. GL renderers are driven by calling their callbacks directly on the test thread,
 * and private fields are read by reflection to see what they rebuilt. The live wallpaper engine is
 * created and destroyed within one test.
 */
package com.app.free.studio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.free.studio.appearance.AppearanceScreensTest;
import com.app.free.studio.libs.LockGlView;
import com.app.free.studio.libs.WaveMesh;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.UnlockWSettings;
import com.app.free.studio.settings.WallpaperSetings;
import com.app.free.studio.stars.lock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/** Built-in and gallery wallpapers, the lock-screen effect and its ripples, the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Reassigned before each test and used by the helpers to inflate layouts and read settings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Clicks a settings row the way a finger would. */
    private static void clickRow(Activity activity, int position) {
        // Builds a fresh row view for position and clicks it through the list, passing position as
        // the id too.
        ListView list = activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** The colour the lock screen's background draws. */
    private int lockScreenColor() {
        // Inflated on its own, outside any activity, so it shows whatever background
        // `LockSettings` holds now.
        View lockScreen = View.inflate(app, R.layout.activity_main, null);
        Drawable background = lockScreen.findViewById(R.id.background).getBackground();
        assertNotNull(background);
        // Draws the background into a 40 by 40 bitmap and samples the centre pixel, so a
        // single-colour image gives its colour whatever the scaling.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void builtInPickBecomesTheLockScreenBackground() {
        // A built-in pick replaces an earlier gallery image.
        LockSettings.putString(app, "key_gallery_wallpaper_crop", app.getCacheDir() + "/old.jpg");
        Activity screen = Robolectric.buildActivity(IosWallpaper.class).setup().get();
        // Row 2 is the third built-in image; its index is what gets stored.
        clickRow(screen, 2);

        // The default of 0 means reading 2 proves the pick was written.
        assertEquals(2, LockSettings.getInt(app, "key_set_wallpaper", 0));
        assertEquals(WallpaperSetings.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // wallpaper_3.png is a plain #7C2D92.
        assertEquals(Color.rgb(0x7c, 0x2d, 0x92), lockScreenColor());
    }

    @Test
    public void galleryPickIsCroppedAndBecomesTheLockScreenBackground() throws Exception {
        // Inserts a media record so there is a real content URI for the picker to return.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri content = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        Activity screen = Robolectric.buildActivity(WallpaperSetings.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        clickRow(screen, 2); // live wallpaper, built-in, gallery
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Answering the pick request with the content URI makes the screen start a crop request.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop input is a file URI whose path comes from the record's display name under
        // `Pictures`.
        assertEquals("file", crop.getData().getScheme());
        assertTrue(crop.getData().getPath().contains("/Pictures/beach"));

        // The crop app writes its output where the request asked.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A solid red 30 by 60 image, so the centre sample in `lockScreenColor` is red whatever
        // the fit.
        Bitmap red = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The crop's output path becomes the stored gallery wallpaper.
        assertEquals(output.getPath(), LockSettings.getString(app, "key_gallery_wallpaper_crop", ""));
        ListView list = screen.findViewById(R.id.list);
        // The selection marker moves to the gallery row, index 2, and leaves the built-in row,
        // index 1.
        assertEquals(View.VISIBLE, ((ToolItem) list.getAdapter().getItem(2)).selectVisibility);
        assertEquals(View.INVISIBLE, ((ToolItem) list.getAdapter().getItem(1)).selectVisibility);
        assertEquals(Color.RED, lockScreenColor());
    }

    @Test
    public void galleryPickWithNoFilePathIsCroppedFromItsUri() {
        // Registers a provider under the `appearance.media` authority so the picked URI below
        // resolves through it.
        Robolectric.setupContentProvider(AppearanceScreensTest.MediaProvider.class, "appearance.media");
        Activity screen = Robolectric.buildActivity(WallpaperSetings.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        clickRow(screen, 2);
        Uri picked = Uri.parse("content://appearance.media/none");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertNotNull(crop);
        // The crop request carries the picked content URI itself as its data.
        assertEquals(picked, crop.intent.getData());
    }

    private static LockGlView effectSurface(View lockScreen) {
        ViewGroup holder = lockScreen.findViewById(R.id.myview);
        // The holder must contain exactly one child, the effect surface, or the cast below is
        // meaningless.
        assertEquals(1, holder.getChildCount());
        return (LockGlView) holder.getChildAt(0);
    }

    @Test
    public void effectPickMakesTheLockScreenRippleOnTouch() {
        Activity wallpapers = Robolectric.buildActivity(WallpaperSetings.class).setup().get();
        // Row 3 of the effect list stores style 3; the wallpapers screen built first stays open
        // beneath it.
        clickRow(Robolectric.buildActivity(UnlockWSettings.class).setup().get(), 3);
        assertEquals(3, LockSettings.getUnlockWallpaperStyle(app));
        // Back, the WallpaperSetings beneath shows its marker on the live wallpaper row.
        assertEquals(View.VISIBLE, ((ToolItem) ((ListView) wallpapers.findViewById(R.id.list))
                .getAdapter().getItem(0)).selectVisibility);
        View lockScreen = View.inflate(app, R.layout.activity_main, null);
        LockGlView surface = effectSurface(lockScreen);
        // Measured and laid out at 400 by 800 so the surface has a real size for the touch mapping
        // below.
        lockScreen.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lockScreen.layout(0, 0, 400, 800);

        // Taken before the touch so the ripple's start time can be bounded below.
        long now = System.currentTimeMillis();
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 200, 0);
        lockScreen.findViewById(R.id.lockview).dispatchTouchEvent(down);

        // Reads the first ripple in the list held statically on `WaveMesh`, so the touch must have
        // added it there.
        WaveMesh.Ripple ripple = WaveMesh.ripples.ripples.get(0);
        assertTrue(ripple.startTime >= now);
        // With an effect set the image is drawn turned 180 degrees, so the touch is mirrored.
        assertEquals(1 - 100f / surface.getWidth(), ripple.x, 1e-4);
        assertEquals(1 - 200f / surface.getHeight(), ripple.y, 1e-4);
    }

    @Test
    public void effectSurfaceRebuildsItsTargetsInANewGlContext() {
        // Stored before the view is built so it starts in effect mode.
        LockSettings.putInt(app, "key_unlock_wpaper_style", 3);
        LockGlView surface = new LockGlView(app);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "renderer");
        // Callbacks are called directly on the test thread, with no GL thread, to record the first
        // framebuffer and mesh.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 400, 800);
        int framebuffer = ReflectionHelpers.getField(surface, "framebufferId");
        Object mesh = ReflectionHelpers.getField(surface, "waveMesh");

        // Screen off and on: the GL thread makes a new context and calls back at the same size.
        surface.pause();
        surface.resume();
        // The same size is reported again; the checks below require a rebuild anyway, because the
        // old ids belong to the lost context.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 400, 800);
        renderer.onDrawFrame(null);
        assertNotEquals(framebuffer, (int) ReflectionHelpers.getField(surface, "framebufferId"));
        assertNotSame(mesh, ReflectionHelpers.getField(surface, "waveMesh"));
    }

    @Test
    public void liveWallpaperEngineRendersAndFollowsAStyleChange() throws Exception {
        // Stored before the engine exists so its renderer starts in mode 2.
        LockSettings.putInt(app, "key_gl_wpaper_style", 2);
        LiveWallpaper service = Robolectric.buildService(LiveWallpaper.class).create().get();
        LiveWallpaper.GLEngine engine = (LiveWallpaper.GLEngine) service.onCreateEngine();
        // `onDestroy` in `finally` tears the engine down even when an assertion fails.
        engine.onCreate(engine.getSurfaceHolder());
        try {
            LiveWallpaper.EffectRenderer renderer = engine.renderer;
            assertEquals(2, renderer.mode);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 720, 1280);
            renderer.onDrawFrame(null);
            // The shader is in place after the first frame.
            assertNotNull(renderer.shader);

            // Live-wallpaper mode of the effect list stores the pick and opens the system chooser.
            Activity styles = Robolectric.buildActivity(UnlockWSettings.class,
                    new Intent().putExtra("key_gl_wpaper_style", true)).setup().get();
            // Row 9 stores mode 9 and opens the system live-wallpaper chooser for this service.
            clickRow(styles, 9);
            Intent chooser = shadowOf(styles).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
            ComponentName component = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
            assertEquals(LiveWallpaper.class.getName(), component.getClassName());
            // The running engine applies the new mode on its GL thread.
            for (int i = 0; i < 100 && renderer.mode != 9; i++) {
                Thread.sleep(20);
            }
            assertEquals(9, renderer.mode);
        } finally {
            engine.onDestroy();
        }
    }
}
