/*
 * Opens LockOverlay and drives the quick-tools part of LockManagerView: switches for Wi-Fi,
 * Bluetooth, rotation, ringer and torch, the brightness bar, shortcut buttons that start apps, and
 * the QuickTool panel that slides up from the bottom. show() opens the overlay, waits until a
 * background task has filled in the switch states and drops activities the overlay started, so
 * each test begins from a known panel and an empty start queue. Because Wi-Fi, Bluetooth, torch
 * and state loading run on other threads, waitFor alternates real sleeps with advancing the paused
 * main looper. Touch helpers build MotionEvents with explicit timestamps so gesture speed is
 * fixed, and results are read from the system managers' shadows, the started-activity queue and
 * the window's own layout params.
 */
package com.app.free.studio.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.QuickTool;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockManagerView;
import com.app.free.studio.view.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The quick-tools panel of the lock screen (activity_main shown by LockOverlay). */
@RunWith(RobolectricTestRunner.class)
public class QuickToolsTest {
    private Application app;
    private LockOverlay overlay;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is reported as permitted so LockOverlay can add its window.
        ShadowSettings.setCanDrawOverlays(true);
        // Stored before any overlay exists, so every test opens with the same unlock animation
        // setting.
        LockSettings.putInt(app, "key_unlock_animation_style", 0);
        // Tests set system states through these managers before show() and check them after
        // clicks.
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        // Every test calls show(), so the overlay is set here.
        overlay.hide();
    }

    private LockManagerView show() throws InterruptedException {
        overlay = new LockOverlay(app);
        overlay.show(app);
        // Advances 100 ms of main-looper time so the window's first work runs.
        idle(100);
        final LockManagerView lock = overlay.getContentView().findViewById(R.id.lockview);
        // The switch states arrive from a background task.
        waitFor(() -> ((SeekBar) lock.findViewById(R.id.seekbar_brightness)).getProgress() > 0);
        // Drains the started-activity queue, so nextStarted() later returns only activities a
        // test's own action started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the activity LockOverlay starts along with the window
        }
        return lock;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 10 ms real sleep plus 10 ms of looper time, about three seconds,
        // ending as soon as the condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        // Rechecked so a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** The switch shows its on icon: its drawable state holds state_checked. */
    private static boolean checked(View lock, int id) {
        // A switch shows its on icon when state_checked is among its drawable states.
        for (int state : lock.findViewById(id).getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    private static void touch(View view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch since the event is not used again.
        event.recycle();
    }

    /** A finger going from (fromX, fromY) to (toX, toY) in ten steps, 30 ms apart. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            // Linear steps of a tenth: from x 240 to 48, step 5 lands on 144; moves come at t + 30
            // through t + 300.
            touch(view, t + i * 30, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10,
                    fromY + (toY - fromY) * i / 10);
        }
        touch(view, t + 330, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        // Up 50 ms after down, a short press.
        touch(view, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchesSetTheSystemStates() throws InterruptedException {
        // Each state is set opposite to what the switch sets, so every click is seen to change it.
        wifi.setWifiEnabled(false);
        bluetooth.disable();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        LockManagerView lock = show();
        // The status bar's Wi-Fi icon shows only with Wi-Fi on.
        assertEquals(View.GONE, lock.findViewById(R.id.wifi).getVisibility());

        for (int id : new int[] {R.id.tool_wifi, R.id.quick_bluetooth, R.id.quick_orientation,
                R.id.quick_mute}) {
            // Each click must at once show the switch on, before worker threads finish.
            lock.findViewById(id).performClick();
            assertTrue(checked(lock, id));
        }

        // Wi-Fi and Bluetooth are set on worker threads.
        waitFor(() -> wifi.isWifiEnabled() && bluetooth.isEnabled());
        // Rotation was 1, so the click turned auto-rotation off.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, -1));
        // From normal, the mute switch sets vibrate, not silent.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        lock.findViewById(R.id.quick_mute).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Silenced elsewhere: a tap leaves the ringer silent and the switch shows it muted.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Two clicks with the ringer silent: each leaves the switch shown as muted and the ringer
        // stays silent.
        for (int tap = 0; tap < 2; tap++) {
            lock.findViewById(R.id.quick_mute).performClick();
            assertTrue(checked(lock, R.id.quick_mute));
        }
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void switchesAndBrightnessShowTheSystemStateWhenTheLockScreenOpens()
            throws InterruptedException {
        // Every state is set to the value that shows its switch on, so all four must read checked
        // after opening.
        wifi.setWifiEnabled(true);
        bluetooth.enable();
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        LockManagerView lock = show();

        assertTrue(checked(lock, R.id.tool_wifi));
        assertTrue(checked(lock, R.id.quick_bluetooth));
        assertTrue(checked(lock, R.id.quick_orientation));
        assertTrue(checked(lock, R.id.quick_mute));
        waitFor(() -> lock.findViewById(R.id.wifi).getVisibility() == View.VISIBLE);
        assertEquals(100, ((SeekBar) lock.findViewById(R.id.seekbar_brightness)).getProgress());
        // Brightness 100 of 255 becomes about 0.392 in the window's params.
        assertEquals(100 / 255f, windowParams(lock).screenBrightness, 0.001f);
    }

    private static WindowManager.LayoutParams windowParams(View lock) {
        // The copy the window itself holds, not LockOverlay's own object.
        return lock.getRootView().getViewRootImpl().mWindowAttributes;
    }

    @Test
    public void draggingTheBrightnessBarInTheOpenPanelSetsTheWindowBrightness()
            throws InterruptedException {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        LockManagerView lock = show();
        QuickTool panel = lock.findViewById(R.id.sliding_layout);
        // Opened directly, then idled 500 ms so the panel settles fully open.
        panel.setPanelState(QuickTool.PanelState.EXPANDED);
        idle(500);
        SeekBar bar = lock.findViewById(R.id.seekbar_brightness);
        int[] at = new int[2];
        // Screen coordinates are used as the drag's coordinates on lock.
        bar.getLocationOnScreen(at);
        float y = at[1] + bar.getHeight() / 2f;

        // From the middle towards the left end: the bar takes it, the panel stays open.
        drag(lock, at[0] + bar.getWidth() / 2f, y, at[0] + bar.getWidth() / 10f, y + 40);

        // Brightness started at 200, so a progress under 100 shows the bar followed the finger.
        assertTrue(bar.getProgress() < 100);
        // The window brightness follows the new progress on the same scale of 255.
        assertEquals(bar.getProgress() / 255f, windowParams(lock).screenBrightness, 0.001f);
        // Offset 1 means the panel stayed fully open during the drag.
        assertEquals(1f, panel.getSlideOffset(), 0f);
    }

    @Test
    public void flashlightKeyTurnsTheTorchOnAndOff() throws Exception {
        LockManagerView lock = show();

        // The camera opens off the main thread, so the test waits until the field is set and
        // previewing.
        lock.findViewById(R.id.quick_flash).performClick();
        waitFor(() -> torch(lock) != null && shadowOf(torch(lock)).isPreviewing());
        Camera camera = torch(lock);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        lock.findViewById(R.id.quick_flash).performClick();
        // A second click stops the preview and sets the flash mode off.
        waitFor(() -> !shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    /** The camera LockManagerView opened for the torch (it keeps it private). */
    private static Camera torch(LockManagerView lock) {
        try {
            // Reads the private camera field by name; a rename fails the test with an
            // AssertionError.
            Field field = LockManagerView.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(lock);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void calculatorAlarmAndCalendarStartTheirAppsAndUnlock() throws InterruptedException {
        // Registered with a launcher filter so the calculator component can be resolved and
        // started.
        ComponentName calculator = new ComponentName("com.android.calculator2",
                "com.android.calculator2.Calculator");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calculator, launcher);
        LockManagerView lock = show();

        lock.findViewById(R.id.quick_calculator).performClick();
        assertEquals(calculator, nextStarted().getComponent());
        // Starting the calculator also removes the overlay.
        assertFalse(overlay.isAttached());

        // The clock and calendar buttons are checked only by the intents they start.
        lock.findViewById(R.id.quick_clock).performClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextStarted().getAction());

        lock.findViewById(R.id.quick_calender).performClick();
        Intent event = nextStarted();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
    }

    @Test
    public void withAPinTheAlarmOpensOnlyAfterTheRightPin() throws InterruptedException {
        LockSettings.putString(app, "key_password", "1234");
        LockManagerView lock = show();

        lock.findViewById(R.id.quick_clock).performClick();
        // With a PIN stored, 500 ms passes with no activity started and the lock screen still
        // shown.
        idle(500);
        assertNull(nextStarted());
        assertTrue(overlay.isAttached());

        typePin(lock.findViewById(R.id.ios7_pin_password), "1234");
        // Lets delayed work after the last digit run before checking the start.
        idle(300);
        assertEquals(AlarmClock.ACTION_SET_ALARM, nextStarted().getAction());
        assertFalse(overlay.isAttached());
    }

    /** Taps the keys PasswordView draws: 1..9 in three rows around its centre, 0 below them. */
    private void typePin(PasswordView pin, String digits) {
        Resources res = app.getResources();
        // Button size plus padding is the distance between key centres.
        int step = res.getDimensionPixelSize(R.dimen.pin_r_btn_size)
                + res.getDimensionPixelSize(R.dimen.pin_left_right_padding);
        int cx = pin.getWidth() / 2;
        int cy = pin.getHeight() / 2;
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            // 0 sits in the middle column two steps below centre, under 7, 8 and 9; for "1234", 1
            // lands at (cx - step, cy - step) and 4 at (cx - step, cy).
            float x = d == 0 ? cx : cx + ((d - 1) % 3 - 1) * step;
            float y = d == 0 ? cy + 2 * step : cy + ((d - 1) / 3 - 1) * step;
            long t = SystemClock.uptimeMillis();
            touch(pin, t, MotionEvent.ACTION_DOWN, x, y);
            // Down and up share one timestamp, an instant tap on each key.
            touch(pin, t, MotionEvent.ACTION_UP, x, y);
        }
    }

    @Test
    public void panelOpensByADragUpFromTheBottomEdgeAndClosesByATap() throws InterruptedException {
        LockManagerView lock = show();
        QuickTool panel = lock.findViewById(R.id.sliding_layout);
        View list = lock.findViewById(R.id.list);
        float x = lock.getWidth() / 2f;
        // Five pixels above the bottom edge, inside the band where the panel's drag starts.
        float bottom = lock.getHeight() - 5;

        long t = SystemClock.uptimeMillis();
        touch(lock, t, MotionEvent.ACTION_DOWN, x, bottom);
        // 60 px upward in 100 ms leaves the panel partly open.
        touch(lock, t + 100, MotionEvent.ACTION_MOVE, x, bottom - 60);
        float partly = panel.getSlideOffset();
        assertTrue(partly > 0 && partly < 1);
        // The list fades as the panel opens: alpha is 1 minus the slide offset.
        assertEquals(1 - partly, list.getAlpha(), 0.001f);
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.quick_camera).getVisibility());

        // Released past the middle, slowly: it finishes opening.
        touch(lock, t + 1000, MotionEvent.ACTION_MOVE, x, bottom - lock.getHeight() / 3f);
        touch(lock, t + 1100, MotionEvent.ACTION_UP, x, bottom - lock.getHeight() / 3f);
        idle(500);
        assertEquals(1f, panel.getSlideOffset(), 0f);
        assertEquals(0f, list.getAlpha(), 0f);

        // A tap above the open panel closes it.
        tap(lock, x, lock.getHeight() / 4f);
        idle(500);
        assertEquals(0f, panel.getSlideOffset(), 0f);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.quick_camera).getVisibility());

        // Pulled fully open in one drag and closed by a tap, it leaves the next swipe alone.
        drag(lock, x, bottom, x, 0);
        idle(500);
        tap(lock, x, lock.getHeight() / 4f);
        idle(500);
        // A leftward swipe from 80% to 30% of the width at a third of the height, after the panel
        // closed, must unlock and detach the overlay.
        drag(lock, lock.getWidth() * 0.8f, lock.getHeight() / 3f, lock.getWidth() * 0.3f,
                lock.getHeight() / 3f);
        idle(500);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void aTapInTheBottomBandStillReachesTheCameraButton() throws InterruptedException {
        LockManagerView lock = show();
        View camera = lock.findViewById(R.id.camera);
        int[] at = new int[2];
        camera.getLocationOnScreen(at);

        // A tap at the camera button's centre, inside the bottom band where upward drags open the
        // panel.
        tap(lock, at[0] + camera.getWidth() / 2f, at[1] + camera.getHeight() / 2f);
        idle(100);

        Intent started = nextStarted();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started.getAction());
        // Offset 0: the tap started the camera without moving the panel.
        assertEquals(0f, ((QuickTool) lock.findViewById(R.id.sliding_layout)).getSlideOffset(), 0f);
    }
}
