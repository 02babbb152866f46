/*
 * Exercises the lock screen view LockOverlay shows over a plain activity: drags on the pager, the
 * camera button with an exit animation, battery broadcasts, the blurred wallpaper reacting to a
 * posted notification, and the live view and shimmer that run only while the screen is on.
 * Settings are written straight into LockSettings' SharedPreferences before show(), so the view
 * reads them as it is built. Main-looper time is advanced by hand; waitFor also sleeps in real
 * time for work finished on other threads. Where a view advances only while drawn, the test draws
 * the frames itself.
 */
package com.app.free.studio.lockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.customer.PageHost;
import com.app.free.studio.customer.ViewPagerHost;
import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.view.LiveView;
import com.app.free.studio.view.LockManagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The lock screen as LockOverlay shows it: activity_main inflated with an Activity context. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Activity activity;
    private LockOverlay overlay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (overlay != null && overlay.isAttached()) {
            overlay.hide();
        }
    }

    private SharedPreferences.Editor prefs() {
        // The same SharedPreferences LockSettings reads; callers commit, which writes
        // synchronously before show runs.
        return LockSettings.getPreferences(activity).edit();
    }

    private LockManagerView show() {
        overlay = new LockOverlay(activity);
        overlay.show(activity);
        // idle() runs every task already due on the main looper without advancing the clock.
        idle();
        return (LockManagerView) overlay.getContentView().findViewById(R.id.lockview);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads finish and their results reach the main thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms real sleep plus 10 ms looper time, about 3 s of each, then
        // one last check that fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void touch(View view, long time, int action, float x, float y) {
        // Down time and event time are both time; the trailing 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger moving across view from (fromX, y) to (toX, y) in twenty steps. */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 20; i++) {
            // Step i puts the finger at fromX + (toX - fromX) * i / 20: from 0.8w to 0.3w with w =
            // 1000, step 10 is at 550; events are 10 ms apart and the up event follows at +220 ms.
            touch(view, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 20, y);
        }
        touch(view, t + 220, MotionEvent.ACTION_UP, toX, y);
    }

    private void screen(String action) {
        activity.sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void slideToUnlockWithPageHostVibratesAndHidesOverlay() {
        // Slide style 0 with vibration on; the drag below must unlock, vibrate and detach the
        // overlay.
        prefs().putInt("key_slide_stye", 0).putBoolean("enable_vibtate", true).commit();
        LockManagerView lock = show();
        ViewGroup pagerLayout = lock.findViewById(R.id.viewpagerLayout);
        assertTrue(pagerLayout.getChildAt(0) instanceof PageHost);
        int w = lock.getWidth();

        // Half a page to the left, towards the see-through (no security) PIN page.
        drag(lock, w * 0.8f, w * 0.3f, lock.getHeight() / 3f);
        idle();

        assertFalse(overlay.isAttached());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The unlock asks the vibrator for 30 ms.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void slideAwayFromUnlockSideDoesNotUnlockButTheNextSlideDoes() {
        // Styles 0 to 3, then 0 with a PIN.
        for (int i = 0; i < 5; i++) {
            // i % 4 cycles styles 0 to 3, and i = 4 is style 0 again with password "1234";
            // putString with null removes the password for the other rounds.
            prefs().putInt("key_slide_stye", i % 4).putString("key_password", i == 4 ? "1234" : null).commit();
            LockManagerView lock = show();
            ViewPagerHost pager = (ViewPagerHost) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
            int w = lock.getWidth();
            // Mirrored styles (1, 3) have the transparent page on the right.
            float d = i % 2 == 0 ? 1 : -1;

            // Towards the transparent page: paging stops at a fifth and the pages settle back.
            drag(lock, w * (0.5f - 0.3f * d), w * (0.5f + 0.4f * d), lock.getHeight() / 3f);
            // The pager settles as it is drawn; Robolectric draws no frames, so the test does.
            Bitmap frame = Bitmap.createBitmap(w, lock.getHeight(), Bitmap.Config.ARGB_8888);
            // 40 draws of the pager's parent, 16 ms apart, give about 640 ms of frames for the
            // pager to settle.
            for (int t = 0; t < 40; t++) {
                ((View) pager.getParent()).draw(new Canvas(frame));
                idleFor(16);
            }

            // After dragging from 0.2w to 0.9w, or the mirror for d = -1, the overlay stays and
            // the pager rests on page 1 with its scroll exactly one page width.
            assertTrue(overlay.isAttached());
            assertEquals(1, pager.getCurrentItem());
            assertEquals(w, pager.getScrollX());

            // The next slide pages again: it unlocks, or with a PIN lands on the PIN page.
            drag(lock, w * (0.5f + 0.3f * d), w * (0.5f - 0.2f * d), lock.getHeight() / 3f);
            // The second drag runs 0.8w to 0.3w for d = 1; a second of looper time lets the unlock
            // or the move to the PIN page finish.
            idleFor(1000);
            assertEquals(i == 4, overlay.isAttached());
            // With a PIN the overlay stays and the pager lands on passwordPageIndex; otherwise the
            // overlay is gone and the pager still reports page 1.
            assertEquals(i == 4 ? LockManagerView.passwordPageIndex : 1, pager.getCurrentItem());
        }
    }

    @Test
    public void cameraButtonOpensCameraAndUnlockAnimationHidesOverlayWhenItEnds() {
        // Style 5 slides the lock screen out to the right.
        prefs().putInt("key_unlock_animation_style", 5).commit();
        LockManagerView lock = show();
        View content = overlay.getContentView();

        lock.findViewById(R.id.camera).performClick();

        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && !MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(started.getAction()));
        assertTrue(started != null);
        // The overlay stays while the exit runs and goes when it ends.
        assertTrue(overlay.isAttached());
        idle();
        // After idle the content has slid a full width to the right, and only then is the overlay
        // detached.
        assertEquals(content.getWidth(), content.getTranslationX(), 0.5f);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void batteryBroadcastSetsIconAndPercent() {
        LockManagerView lock = show();
        TextView percent = lock.findViewById(R.id.battery_value);
        ImageView icon = lock.findViewById(R.id.battery);
        View charging = lock.findViewById(R.id.charge_on);

        // Level 50 of scale 100 while charging: "50%", the green 50 icon and a visible charge
        // mark.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
        assertEquals("50%", percent.getText().toString());
        assertEquals(R.drawable.battery_50_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, charging.getVisibility());

        // The level is a share of the scale.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 180).putExtra(BatteryManager.EXTRA_SCALE, 200));
        idle();
        // 180 of 200 is 90%, and discharging hides the charge mark.
        assertEquals("90%", percent.getText().toString());
        assertEquals(R.drawable.battery_90, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, charging.getVisibility());
    }

    @Test
    public void blurredWallpaperFadesInOnNotification() throws Exception {
        NotificationListenerServiceImp listener = Robolectric.setupService(NotificationListenerServiceImp.class);
        listener.onListenerConnected();
        File file = new File(activity.getCacheDir(), "wall.png");
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // A solid 40 by 60 picture saved as PNG in the cache dir serves as the gallery wallpaper
        // to blur.
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs().putString("key_gallery_wallpaper", file.getPath()).putBoolean("key_blur_effect", true).commit();
        LockManagerView lock = show();
        View blurred = lock.findViewById(R.id.wallpaper);
        waitFor(() -> blurred.getBackground() != null);
        // The blurred background is set while the view stays fully transparent until a
        // notification arrives.
        assertEquals(0f, blurred.getAlpha(), 0f);

        // Posted as the system posts it, to the listener the lock screen follows.
        Notification mail = new Notification.Builder(activity, "mail").setContentText("hello").build();
        // The shadow lists the notification as active, then the posted callback is invoked by hand
        // with that entry.
        shadowOf(listener).addActiveNotification("com.example.mail", 1, mail);
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        idle();
        assertEquals(1f, blurred.getAlpha(), 0f);
        listener.onDestroy();
    }

    @Test
    public void liveViewDrawsFramesWhileActiveOnly() throws Exception {
        LockManagerView lock = show();
        LiveView live = lock.findViewById(R.id.liveView);
        // Sized from the live view's laid-out width and height, which must both be above 0 for
        // createBitmap.
        Bitmap frame = Bitmap.createBitmap(live.getWidth(), live.getHeight(), Bitmap.Config.ARGB_8888);

        // The state poller starts the live view on its first check of a lit screen.
        waitFor(live::isActive);
        live.draw(new Canvas(frame));
        assertTrue(hasPixels(frame));
        shadowOf(live).clearWasInvalidated();
        idleFor(50);
        // A fresh invalidation within 50 ms shows the view keeps asking for frames while active.
        assertTrue(shadowOf(live).wasInvalidated());

        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(live.isActive());
        live.draw(new Canvas(frame));
        shadowOf(live).clearWasInvalidated();
        idleFor(50);
        // After screen-off no invalidation arrives within 50 ms, so frame requests have stopped.
        assertFalse(shadowOf(live).wasInvalidated());
    }

    @Test
    public void shimmerMovesWhileScreenOnAndStopsOnScreenOff() throws Exception {
        LockManagerView lock = show();
        SlideText text = lock.findViewById(R.id.slide_text);
        // Frames come one frame delay apart, so the sweep can be seen between them.
        ShadowChoreographer.setPaused(true);
        // The state poller starts the shimmer on its first check of a lit screen.
        waitFor(() -> shimmerX(text) != 0);
        // With the choreographer paused, the shimmer offset moves by more than 0.5 between this
        // read and one 300 ms later.
        float moving = shimmerX(text);
        idleFor(300);
        assertNotEquals(moving, shimmerX(text), 0.5f);

        screen(Intent.ACTION_SCREEN_OFF);
        idleFor(1000);
        // A second after screen-off the shimmer translation is back to exactly 0.
        assertEquals(0f, shimmerX(text), 0f);
    }

    private static float shimmerX(SlideText text) {
        Matrix matrix = new Matrix();
        // The shimmer position is the X translation of the paint shader's local matrix; the shader
        // is read without a null check.
        text.getPaint().getShader().getLocalMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private static boolean hasPixels(Bitmap bitmap) {
        // Sampling every second column and row checks a quarter of the pixels for any non-zero
        // color.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
