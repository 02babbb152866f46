/*
 * Covers two ways notifications reach the app: the per-app switch in NotificationCenter, whose
 * stored value decides whether NotificationListenerServiceImp keeps that app's notifications, and
 * NotificationService, an accessibility service that builds rows from notification events. setUp
 * installs one package labelled Chat so it gets a row in NotificationCenter's list. The
 * accessibility test walks one sequence: rows gathered while unlocked, handed over with
 * clearNotifications, delivered one by one to a callback while locked, then returned with
 * saveNotifications when the lock screen goes away.
 */
package com.app.free.studio.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.settings.NotificationCenter;
import com.app.free.studio.stars.lock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** NotificationCenter's per-app switches and the accessibility source used before API 18. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSourcesTest {
    /**
     * Installed in setUp; the switch, the posted notification and every accessibility event use
     * this package.
     */
    private static final String CHAT = "com.example.chat";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private View chatRow() {
        // setup() takes the activity through create, start and resume so its list is filled before
        // layout.
        NotificationCenter center = Robolectric.buildActivity(NotificationCenter.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.list);
        // The list is laid out at a fixed size so its rows exist as children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by label because their order depends on every installed package.
            if ("Chat".equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        // Fails when Chat got no row or it lies beyond the laid-out children.
        throw new AssertionError("no row for " + CHAT);
    }

    @Test
    public void switchedOffAppNoLongerReachesTheLockScreen() {
        chatRow().findViewById(R.id.ios_switch).performClick();
        // The default true passed here means a false result can only come from the value the
        // switch stored under the package name.
        assertFalse(LockSettings.getBoolean(app, CHAT, true));

        // The controller is kept so the service can be destroyed at the end.
        ServiceController<NotificationListenerServiceImp> controller =
                Robolectric.buildService(NotificationListenerServiceImp.class).create();
        NotificationListenerServiceImp listener = controller.get();
        listener.onListenerConnected();
        Notification n = new Notification.Builder(app, "m").setContentText("Hi").build();
        shadowOf(listener).addActiveNotification(CHAT, 1, n);
        // The only active notification is the one just added.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        // An empty list shows the switched-off app was left out.
        assertTrue(listener.getNotifications().isEmpty());
        controller.destroy();
    }

    @Test
    public void iconsReachVisibleRows() throws InterruptedException {
        ImageView icon = (ImageView) chatRow().findViewById(R.id.app_icon);
        // The icon loads on the adapter's own thread and is set through the main looper.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
    }

    private static AccessibilityEvent event(String text) {
        // Every event carries the package name and a notification as parcelable data, as a
        // notification event from the system does.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(CHAT);
        event.setParcelableData(new Notification.Builder(RuntimeEnvironment.getApplication(), "m")
                .setContentTitle("Anna").setContentText(text).build());
        return event;
    }

    @Test
    public void accessibilityServiceKeepsRowsUntilALockedLockScreenTakesThem() {
        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();
        // Called reflectively because onServiceConnected is not public; it registers the static
        // instance checked next.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        assertSame(service, NotificationService.getInstance());

        // Two events from one package give one row holding the later text.
        service.onAccessibilityEvent(event("Hello"));
        service.onAccessibilityEvent(event("Again"));
        ArrayList<NotificationItem> rows = service.getNotifications();
        assertEquals(1, rows.size());
        assertEquals("Again", rows.get(0).text);
        assertEquals(1, rows.get(0).count);

        // A lock screen takes the rows, then gets each notification itself while locked.
        service.clearNotifications();
        final ArrayList<NotificationItem> shown = new ArrayList<NotificationItem>();
        service.setCallback(item -> shown.add(item));
        service.setLocked(true);
        // While locked with a callback set, the event is handed to the callback and not stored.
        service.onAccessibilityEvent(event("While locked"));
        assertEquals(1, shown.size());
        assertTrue(service.getNotifications().isEmpty());

        // A call takes the lock screen away; its rows are kept for the next one.
        service.saveNotifications(shown);
        service.setCallback(null);
        service.setLocked(false);
        assertEquals("While locked", service.getNotifications().get(0).text);
        controller.destroy();
        // Destroying the service clears the static instance.
        assertEquals(null, NotificationService.getInstance());
    }
}
