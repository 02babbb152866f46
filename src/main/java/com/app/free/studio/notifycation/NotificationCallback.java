package com.app.free.studio.notifycation;

/**
 * Receives each notification a notification source lets through while a lock screen is showing.
 */
public interface NotificationCallback {
    /**
     * Called after the source has released its list lock, so the implementation may call back into
     * the source.
     */
    void onNotification(NotificationItem item);
}
