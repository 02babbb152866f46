package com.app.free.studio.notifycation;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.ArrayList;

/**
 * The notification source before API 18: an accessibility service that reads the notification
 * events of the apps NotificationCenter leaves on. While no lock screen is showing it keeps one
 * row per app; while a locked lock screen is its callback, each notification goes straight there.
 */
public class NotificationService extends AccessibilityService {

    private static NotificationService instance;

    private final ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
    private NotificationCallback callback;
    private boolean locked;

    /** The service while accessibility has it connected, otherwise null. */
    public static NotificationService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        // The events it receives are declared in res/xml/accessibility_service.xml.
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (instance == this) {
            // Cleared only if it still points here, so an older instance going away doesn't clear
            // a newer one.
            instance = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        // Nothing is spoken or played, so there is no feedback to stop.
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            return;
        }
        Parcelable data = event.getParcelableData();
        // Toasts raise the same event without a Notification.
        if (!(data instanceof Notification) || event.getPackageName() == null) {
            return;
        }
        Notification notification = (Notification) data;
        String packageName = event.getPackageName().toString();
        // Ongoing and no-clear notifications are left out, as are apps switched off in
        // NotificationCenter (package name as preference key, default on).
        if ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) != 0
                || !LockSettings.getBoolean(this, packageName, true)) {
            return;
        }
        NotificationItem next = NotificationItem.create(this, packageName, notification,
                notification.when != 0 ? notification.when : System.currentTimeMillis());
        // With no system key, the package name is the key, so there is one row per app.
        next.key = packageName;
        next.keys.add(next.key);
        NotificationCallback target = null;
        synchronized (notifications) {
            // A callback alone is not enough: while unlocked, notifications still go to the kept
            // rows.
            if (locked) {
                target = callback;
            }
            if (target == null) {
                addOrUpdate(next);
            }
        }
        if (target != null) {
            target.onNotification(next);
        }
    }

    private void addOrUpdate(NotificationItem next) {
        for (NotificationItem row : notifications) {
            if (row.packageName.equals(next.packageName)) {
                // Same text counts as a repost: no count, and the tap target stays the old one.
                if (!next.text.equals(row.text)) {
                    row.count += 1;
                    row.text = next.text;
                    row.time = next.time;
                    row.contentIntent = next.contentIntent;
                }
                return;
            }
        }
        // A new app's row goes last.
        notifications.add(next);
    }

    /** A copy of the rows kept since the last lock screen took them. */
    public ArrayList<NotificationItem> getNotifications() {
        synchronized (notifications) {
            return new ArrayList<NotificationItem>(notifications);
        }
    }

    /** Empties the kept rows once a lock screen has taken them. */
    public void clearNotifications() {
        synchronized (notifications) {
            notifications.clear();
        }
    }

    /**
     * Cancels the status-bar notifications this service can reach. An accessibility service may
     * only cancel this app's own notifications; other apps' stay in the status bar.
     */
    public void cancelSystemNotifications() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Keeps the rows of a lock screen that goes away (for a call) for the next lock screen. */
    public void saveNotifications(ArrayList<NotificationItem> items) {
        synchronized (notifications) {
            notifications.clear();
            notifications.addAll(items);
        }
    }

    /** While locked with a callback, notifications go to the callback instead of the kept rows. */
    public void setLocked(boolean locked) {
        synchronized (notifications) {
            this.locked = locked;
        }
    }

    public void setCallback(NotificationCallback callback) {
        synchronized (notifications) {
            this.callback = callback;
        }
    }
}
