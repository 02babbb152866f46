/*
 * Drives KeyguardService through its lifecycle: a ServiceController creates it, broadcasts stand
 * in for screen off and on, alarm and boot, and start commands carry extras asking for a preview
 * or an immediate lock. The shadow window manager's list of added views tells whether the lock
 * overlay is showing. setUp grants overlay permission and stores unlock animation style 0 before
 * any service exists; tearDown hides the overlay and destroys the service only when a test started
 * one. Main-looper time is advanced by hand, so each delay is bracketed to within a few
 * milliseconds.
 */
package com.app.free.studio.locking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.app.free.studio.lockscreen.BootCmdReceiver;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.ScreenActivity;
import com.app.free.studio.settings.SimpleSettings;
import com.app.free.studio.settings.TextSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockManagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** KeyguardService showing and hiding the lock overlay. */
@RunWith(RobolectricTestRunner.class)
public class KeyguardServiceTest {
    private Application app;
    private ServiceController<KeyguardService> controller;
    private KeyguardService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Stored before the service is created, so every test starts from the same animation
        // style.
        LockSettings.putInt(app, "key_unlock_animation_style", 0);
    }

    @After
    public void tearDown() {
        // service and controller are set together in startService, so tests that never start the
        // service skip this.
        if (service != null) {
            service.getOverlay().hide();
            controller.destroy();
        }
    }

    private void startService() {
        controller = Robolectric.buildService(KeyguardService.class).create();
        service = controller.get();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) service.getSystemService(WindowManager.class);
        // The shadow keeps the views currently added through this window manager, so an empty list
        // means no overlay is showing.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private LockManagerView lockScreenWindow() {
        List<View> windows = windows();
        // Fails unless exactly one window is present, then finds lockview inside that window's
        // root.
        assertEquals(1, windows.size());
        return ((ViewGroup) windows.get(0)).findViewById(R.id.lockview);
    }

    private void screen(String action) {
        // idle(0) lets the receivers run before the next step of the test.
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    @Test
    public void runsInTheForegroundWithItsNoticeThatOpensTheSettings() {
        startService();
        Notification notice = shadowOf(service).getLastForegroundNotification();
        // The notice must carry the app name as title, sit on channel lock_service and open
        // SimpleSettings when tapped.
        assertEquals(app.getString(R.string.app_name), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("lock_service", notice.getChannelId());
        assertEquals(SimpleSettings.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void screenOffLocksAfterTheDelay() {
        LockSettings.putInt(app, "key_lock_screen_time", 1); // 5 seconds
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        // Brackets the 5 second delay: nothing at 4.9 s after screen-off, the lock window by 5.1
        // s.
        idle(4900);
        assertTrue(windows().isEmpty());
        idle(200);
        lockScreenWindow();
        // From API 26 the overlay brings its companion activity along.
        assertEquals(TextSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenOnWithinTheDelayCancelsTheLock() {
        LockSettings.putInt(app, "key_lock_screen_time", 1);
        startService();
        screen(Intent.ACTION_SCREEN_OFF);
        idle(3000);
        // Screen-on arrives at 3 s, then 5 s more pass beyond the original deadline with no
        // window, so the pending lock was dropped.
        screen(Intent.ACTION_SCREEN_ON);
        idle(5000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void lockOffShowsNothingButPreviewDoes() {
        LockSettings.putBoolean(app, "key_enable_screen", false);
        startService();
        // With key_enable_screen off, screen-off shows nothing, while a start command with
        // extra_preview still shows the lock screen.
        screen(Intent.ACTION_SCREEN_OFF);
        idle(100);
        assertTrue(windows().isEmpty());

        // startCommand(0, 1) hands the intent to onStartCommand with flags 0 and start id 1.
        controller.withIntent(new Intent().putExtra("extra_preview", true)).startCommand(0, 1);
        lockScreenWindow();
    }

    @Test
    public void unlockPlaysTheSoundRemovesTheWindowAndFinishesTheCompanion() {
        LockSettings.putInt(app, "key_unlokc_sound", 3);
        startService();
        // Makes any bindService call for KeyguardService receive this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardService.class), service.onBind(null));
        controller.withIntent(new Intent().putExtra("extra_lock", true)).startCommand(0, 1);
        // Only created, not resumed; the test then checks that unlocking finishes it.
        Activity companion = Robolectric.buildActivity(TextSettings.class).create().get();
        idle(0);

        lockScreenWindow().unlockScreen();
        idle(0);
        // mSoundPool is private, so it is read by reflection to ask its shadow which resource
        // played; sound 3 must play ring_03.
        SoundPool sounds = ReflectionHelpers.getField(service, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.ring_03));
        assertTrue(windows().isEmpty());
        assertFalse(service.getOverlay().isAttached());
        assertTrue(companion.isFinishing());
    }

    @Test
    public void alarmAlertStepsTheOverlayAsideUntilTheNextLock() {
        startService();
        controller.withIntent(new Intent().putExtra("extra_lock", true)).startCommand(0, 1);
        lockScreenWindow();

        // The alarm broadcast alone removes the lock window.
        screen("com.android.deskclock.ALARM_ALERT");
        assertTrue(windows().isEmpty());
        // The next screen-off ends the wait for another app and locks again.
        screen(Intent.ACTION_SCREEN_OFF);
        // With no lock delay stored, the window is back within 10 ms of screen-off.
        idle(10);
        lockScreenWindow();
    }

    @Test
    public void previewWithoutOverlayPermissionOpensScreenActivityThatFinishesOnUnlock() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity settings = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        // Drains every activity onCreate started, so the next started intent is the one the row
        // tap produces.
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // drop what onCreate started
        }
        ListView list = settings.findViewById(R.id.list);
        // Without overlay permission the preview row starts ScreenActivity instead of showing an
        // overlay.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the preview row
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());

        Activity preview = Robolectric.buildActivity(ScreenActivity.class, started).setup().get();
        ((LockManagerView) preview.findViewById(R.id.lockview)).unlockScreen();
        // Unlocking inside ScreenActivity finishes it.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void bootAndAlarmStartTheServiceOnlyWithTheLockOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeyguardService.class.getName(), started.getComponent().getClassName());
        // Boot starts the service with the extra_rechek_lock extra present.
        assertTrue(started.hasExtra("extra_rechek_lock"));

        // KeyguardService's alarm: an explicit intent to the receiver.
        Intent alarm = new Intent(app, BootCmdReceiver.class).setAction("com.app.free.studio.lockscreen.lock");
        // Sends the same explicit action KeyguardService uses for its alarm straight to
        // BootCmdReceiver.
        app.sendBroadcast(alarm);
        idle(0);
        // filterEquals compares action, component, data, type and categories but not extras, so
        // the alarm must start the service through an intent matching the boot one.
        assertTrue(started.filterEquals(shadowOf(app).getNextStartedService()));
        LockSettings.putBoolean(app, "key_enable_screen", false);
        app.sendBroadcast(alarm);
        idle(0);
        // With key_enable_screen off, the same alarm starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
