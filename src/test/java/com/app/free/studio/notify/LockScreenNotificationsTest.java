/*
 * Checks that notifications fed to NotificationListenerServiceImp through Robolectric's shadow
 * status bar show up in LockOverlay's list, and what taps, swipes, a PIN and the hide setting do
 * to them. setUp installs a package, grants overlay drawing, makes AsyncTask run inline and
 * creates the listener without connecting it, so each test chooses whether notifications exist
 * before onListenerConnected. A test then opens the overlay, posts through addToStatusBar and
 * post, and lays out the ListView before reading or touching rows. The fields app, listener,
 * overlay and the id counter are shared by the helpers, and tearDown hides the overlay and
 * disconnects the listener.
 */
package com.app.free.studio.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.stars.lock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Notifications from the listener service on the lock screen, as LockOverlay shows it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenNotificationsTest {
    /**
     * Package installed in setUp; most notifications are posted under it.
     */
    private static final String CHAT = "com.example.chat";
    /**
     * Action of the broadcast every notification's content intent sends; opened() searches the
     * sent broadcasts for it to tell that a tap reached the app.
     */
    private static final String OPEN = "com.example.chat.OPEN";

    private Application app;
    private NotificationListenerServiceImp listener;
    private LockOverlay overlay;
    /**
     * Incremented before each addActiveNotification, so successive notifications get ids 1, 2, 3
     * and distinct keys even from one package.
     */
    private int nextId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The label gives the package manager a name for the package whose notifications follow.
        install(CHAT, "Chat");
        // Reports overlay drawing as permitted, so LockOverlay can add its window.
        ShadowSettings.setCanDrawOverlays(true);
        // The lock screen's AsyncTask loads the listener's rows at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stored before any overlay is built, so every test opens the lock screen with the same
        // unlock animation setting.
        LockSettings.putInt(app, "key_unlock_animation_style", 0);
        // create() runs onCreate only; connecting is left to each test.
        listener = Robolectric.buildService(NotificationListenerServiceImp.class).create().get();
    }

    @After
    public void tearDown() {
        // Guards a test that failed before openLockScreen set the field.
        if (overlay != null) {
            overlay.hide();
        }
        listener.onListenerDisconnected();
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Adds a notification to the status bar as Robolectric keeps it; returns its record. */
    private StatusBarNotification addToStatusBar(String packageName, String text) {
        // Every notification carries title Anna, the given text and a broadcast content intent;
        // FLAG_IMMUTABLE is set because newer platform levels reject a PendingIntent without a
        // mutability flag.
        Notification n = new Notification.Builder(app, "messages")
                .setContentTitle("Anna").setContentText(text)
                .setContentIntent(PendingIntent.getBroadcast(app, 0, new Intent(OPEN),
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        ShadowNotificationListenerService shadow = shadowOf(listener);
        // The shadow builds the StatusBarNotification itself and only returns its key.
        String key = shadow.addActiveNotification(packageName, ++nextId, n);
        // The record is looked up by key so callbacks get the same object getActiveNotifications
        // reports; cancelling it later then matches.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                return sbn;
            }
        }
        // Reached only if the key is absent from the active list.
        throw new AssertionError(key);
    }

    private void post(String packageName, String text) {
        // Delivers the posted callback to the listener, then idles so the updates it queued on the
        // main looper reach the list.
        listener.onNotificationPosted(addToStatusBar(packageName, text));
        idle();
    }

    private void idle() {
        // Runs every task due now on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView openLockScreen() {
        // Kept in the field so tearDown can hide it.
        overlay = new LockOverlay(app);
        overlay.show(app);
        // Lets work that show posted finish before the list is looked up.
        idle();
        return (ListView) overlay.getContentView().findViewById(R.id.list);
    }

    private String rowText(ListView list, int id) {
        // A forced 480 by 800 layout pass makes the adapter create its rows as children; without
        // it getChildAt(0) has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private boolean opened() {
        // Broadcasts sent through a PendingIntent are recorded here as well.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (OPEN.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void postedBeforeAndAfterOpeningReachTheList() {
        // Added before the listener connects, so the row must come from loading the active
        // notifications, which the inline AsyncTask does at once.
        addToStatusBar(CHAT, "Already there");
        listener.onListenerConnected();
        ListView list = openLockScreen();
        assertEquals(1, list.getCount());
        assertEquals("Already there", rowText(list, R.id.subtitle));

        // A second package, so its notification cannot merge into the Chat row.
        install("com.example.mail", "Mail");
        post("com.example.mail", "New mail");
        assertEquals(2, list.getCount());
        // The count rises without layout, but the second row only becomes a child after another
        // layout pass.
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("New mail", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void secondFromSameAppUpdatesRowAndCount() {
        listener.onListenerConnected();
        ListView list = openLockScreen();
        // Two posts from one package: the row keeps the newer text and a +1 count line.
        post(CHAT, "Hello");
        post(CHAT, "Are you there?");
        assertEquals(1, list.getCount());
        assertEquals("Are you there?", rowText(list, R.id.subtitle));
        assertEquals("+1", rowText(list, R.id.msgcount));
        // Both notifications belong to the row, so a swipe cancels both.
        assertEquals(2, listener.getNotifications().get(0).keys.size());
    }

    @Test
    public void newOneAfterTheAppCancelledItsLastUpdatesTheRow() {
        listener.onListenerConnected();
        ListView list = openLockScreen();
        // Posted, then cancelled on the status bar and reported removed, before a new notification
        // from the same app arrives.
        StatusBarNotification first = addToStatusBar(CHAT, "Hello");
        listener.onNotificationPosted(first);
        idle();
        listener.cancelNotification(first.getKey());
        listener.onNotificationRemoved(first);
        post(CHAT, "Are you there?");
        assertEquals(1, list.getCount());
        assertEquals("Are you there?", rowText(list, R.id.subtitle));
        // The row stands for the new one, so a swipe takes it off the status bar.
        swipe(list);
        // No active notifications left means the swipe cancelled the new key, not the one already
        // gone.
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void tapSendsContentIntentAndUnlocks() {
        listener.onListenerConnected();
        ListView list = openLockScreen();
        post(CHAT, "Hello");
        // Called for its layout pass, so the first row exists for the click.
        rowText(list, R.id.subtitle);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(opened());
        // A detached overlay means the lock screen went away after sending the intent.
        assertFalse(overlay.isAttached());
    }

    @Test
    public void tapWithPinWaitsForTheRightEntry() {
        // With a PIN stored, the tap must wait for it before sending anything.
        LockSettings.putString(app, "key_password", "1234");
        listener.onListenerConnected();
        ListView list = openLockScreen();
        post(CHAT, "Hello");
        rowText(list, R.id.subtitle);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertFalse(opened());
        assertTrue(overlay.isAttached());

        // PasswordView draws its keys: 1..9 in three rows around its centre.
        View pin = overlay.getContentView().findViewById(R.id.ios7_pin_password);
        // Half the button size is the key radius; step, a diameter plus the padding, is the
        // distance between key centres, e.g. size 60 and padding 20 give radius 30 and step 80.
        int radius = app.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
        int step = radius * 2 + app.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
        for (int d = 1; d <= 4; d++) {
            // Column offset (d - 1) % 3 - 1 and row offset (d - 1) / 3 - 1 run from -1 to 1: digit
            // 1 is up and left of centre, digit 4 left on the centre row.
            float x = pin.getWidth() / 2 + ((d - 1) % 3 - 1) * step;
            float y = pin.getHeight() / 2 + ((d - 1) / 3 - 1) * step;
            long t = SystemClock.uptimeMillis();
            pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Advances the clock 300 ms so delayed work after the last digit runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(opened());
        assertFalse(overlay.isAttached());
    }

    @Test
    public void swipeCancelsTheNotificationAndRemovesTheRow() {
        listener.onListenerConnected();
        ListView list = openLockScreen();
        post(CHAT, "Hello");
        rowText(list, R.id.subtitle);
        swipe(list);
        assertEquals(0, list.getCount());
        assertEquals(0, listener.getActiveNotifications().length);
    }

    private void swipe(ListView list) {
        // Half the first row's height, so the gesture crosses that row.
        int y = list.getChildAt(0).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // 380 px to the right within 40 ms: a fast horizontal swipe across the first row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, y, 0));
        idle();
    }

    @Test
    public void hiddenContentShowsTheCountLine() {
        // With this flag stored true the row must hide the text and show a line holding the +1
        // count.
        LockSettings.putBoolean(app, "ky_hide_noty", true);
        listener.onListenerConnected();
        ListView list = openLockScreen();
        post(CHAT, "Secret");
        String line = rowText(list, R.id.subtitle);
        assertFalse(line.contains("Secret"));
        // The line itself is the failure message.
        assertTrue(line, line.contains("+1"));
    }
}
