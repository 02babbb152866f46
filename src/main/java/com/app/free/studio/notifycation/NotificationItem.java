package com.app.free.studio.notifycation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

/**
 * One row of the lock screen's notification list: the newest notification of one app, with the
 * number of further ones that arrived after it was first shown.
 */
public class NotificationItem {
    public Drawable icon;
    public String title;
    public String text;
    /** Time of the newest notification, formatted as the device shows times. */
    public String time;
    /** Arrivals after the first one; the list shows "+count" beside the row. */
    public int count;
    public String packageName;
    /** Identifies the row; for the listener it is a system notification key that cancels it. */
    public String key;
    /** Every system notification key the row stands for (a group has several). */
    public ArrayList<String> keys = new ArrayList<String>();
    /** Sent when the row is tapped. */
    public PendingIntent contentIntent;

    /**
     * Builds a row from a notification: the app's icon, the notification's title (the app's name
     * when it has none) and its text (the ticker text when it has none).
     */
    static NotificationItem create(Context context, String packageName, Notification notification,
            long when) {
        NotificationItem item = new NotificationItem();
        item.packageName = packageName;
        item.contentIntent = notification.contentIntent;
        PackageManager packageManager = context.getPackageManager();
        // The package name stands in when the app can't be found, so the title is never null.
        CharSequence label = packageName;
        try {
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            item.icon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the label lookup succeeds and only the icon lookup fails, the row keeps the real
            // label with the default icon.
            item.icon = packageManager.getDefaultActivityIcon();
        }
        CharSequence title = null;
        CharSequence text = null;
        // Extras are read only from KitKat on; before that the title falls back to the label and
        // the text to the ticker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && notification.extras != null) {
            title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        if (text == null) {
            text = notification.tickerText;
        }
        item.title = (title != null ? title : label).toString();
        // Never null: "" when there is neither text nor ticker, so rows can compare text with
        // equals directly.
        item.text = text != null ? text.toString() : "";
        // when is in epoch milliseconds; the format follows the device's 12/24-hour setting.
        item.time = DateFormat.getTimeFormat(context).format(new Date(when));
        return item;
    }
}
