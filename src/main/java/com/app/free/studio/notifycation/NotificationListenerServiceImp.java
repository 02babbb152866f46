package com.app.free.studio.notifycation;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The notification source from API 18: keeps one row per app for the notifications in the status
 * bar, for the apps NotificationCenter leaves on (the app's package name as a preference key,
 * default on). Rows handed out by getNotifications are the same objects the service keeps, so a
 * lock screen holding them sees key changes and, while it is the callback, updates their text and
 * count itself.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationListenerServiceImp extends NotificationListenerService {

    private static NotificationListenerServiceImp instance;

    private final ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
    private NotificationCallback callback;

    /** The service while the system has it connected, otherwise null. */
    public static NotificationListenerServiceImp getInstance() {
        return instance;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        synchronized (notifications) {
            // Emptied before the active notifications are added back, so a reconnect doesn't
            // duplicate rows or keys.
            notifications.clear();
        }
        // What the status bar already holds is on the next lock screen too.
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                addNotification(sbn);
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        // Cleared only if it still points here, so an older instance going away doesn't clear a
        // newer one.
        if (instance == this) {
            instance = null;
        }
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        addNotification(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        String key = sbn.getKey();
        synchronized (notifications) {
            for (Iterator<NotificationItem> it = notifications.iterator(); it.hasNext();) {
                NotificationItem row = it.next();
                // A key is only added to its own package's row, so the first row holding it is the
                // only one.
                if (row.keys.remove(key)) {
                    if (row.keys.isEmpty()) {
                        it.remove();
                    } else if (key.equals(row.key)) {
                        // The row now stands for, and cancels, a notification still showing.
                        row.key = row.keys.get(0);
                    }
                    return;
                }
            }
        }
    }

    private void addNotification(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Ongoing and no-clear notifications can't be cancelled from the lock screen; apps switched
        // off in NotificationCenter stay off it.
        if (!sbn.isClearable() || !LockSettings.getBoolean(this, packageName, true)) {
            return;
        }
        // Built outside the lock, so the PackageManager lookups don't hold up other callers.
        NotificationItem next = NotificationItem.create(this, packageName, sbn.getNotification(),
                sbn.getPostTime());
        next.key = sbn.getKey();
        next.keys.add(next.key);
        // Read under the lock but called after it, so the lock is not held while the lock screen
        // runs.
        NotificationCallback target;
        synchronized (notifications) {
            target = callback;
            NotificationItem row = null;
            for (NotificationItem item : notifications) {
                if (packageName.equals(item.packageName)) {
                    row = item;
                    break;
                }
            }
            if (row == null) {
                notifications.add(next);
            } else {
                // Each key is held once; a duplicate would keep the row alive after
                // onNotificationRemoved removes one copy.
                if (!row.keys.contains(next.key)) {
                    row.keys.add(next.key);
                }
                // A tap on the row opens the newest notification.
                row.contentIntent = next.contentIntent;
                // The tap target above is refreshed even for a repost with the same text.
                if (next.text.equals(row.text)) {
                    // The row already shows this text: a repost, not a new arrival.
                    return;
                }
                // With no lock screen showing, the kept row itself takes the new text, time and
                // count.
                if (target == null) {
                    row.count += 1;
                    row.text = next.text;
                    row.time = next.time;
                    return;
                }
                // The lock screen finds the row by its key and raises its count itself.
                next.key = row.key;
                // next shares the row's key list, so keys the service later adds or removes show
                // through next too; next.count stays 0.
                next.keys = row.keys;
            }
        }
        if (target != null) {
            target.onNotification(next);
        }
    }

    /** A copy of the rows, newest app last. */
    public ArrayList<NotificationItem> getNotifications() {
        synchronized (notifications) {
            // Only the list is new; the rows are the service's own objects.
            return new ArrayList<NotificationItem>(notifications);
        }
    }

    /**
     * Keeps the rows as a lock screen that goes away (for a call) holds them, so the next lock
     * screen shows them again.
     */
    public void saveNotifications(ArrayList<NotificationItem> items) {
        synchronized (notifications) {
            notifications.clear();
            notifications.addAll(items);
        }
    }

    /** The lock screen to tell of new rows and new arrivals, or null when none is showing. */
    public void setCallback(NotificationCallback callback) {
        synchronized (notifications) {
            this.callback = callback;
        }
    }

    /** Cancels every notification of an app's row in the system and drops the row. */
    public void cancelNotifications(String[] keys, String packageName) {
        // Rows are dropped by package, whether or not all their keys were passed; the removals
        // that follow for these keys find no row.
        for (String key : keys) {
            cancelNotification(key);
        }
        synchronized (notifications) {
            for (Iterator<NotificationItem> it = notifications.iterator(); it.hasNext();) {
                if (packageName.equals(it.next().packageName)) {
                    it.remove();
                }
            }
        }
    }
}
