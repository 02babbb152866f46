package com.app.free.studio.notifycation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.app.free.studio.lockscreen.LockSettings;

/**
 * Whether the app may read notifications, and the system screens where the user grants or
 * withdraws that: the accessibility service list, or (API 18+) the notification-listener list.
 */
public final class NotificationAccess {

    private NotificationAccess() {
    }

    /** The component is listed among the enabled accessibility services or notification listeners. */
    public static boolean isEnabled(ComponentName component, Context context) {
        // Either list counts, so access granted through the screen not currently chosen still
        // reports enabled.
        return isListed(context, "enabled_accessibility_services", component)
                || isListed(context, "enabled_notification_listeners", component);
    }

    private static boolean isListed(Context context, String setting, ComponentName component) {
        String value = Settings.Secure.getString(context.getContentResolver(), setting);
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // The setting holds flattened component names joined by ':'; an entry that fails to parse
        // becomes null and never equals the component.
        for (String name : value.split(":")) {
            ComponentName listed = ComponentName.unflattenFromString(name);
            if (component.equals(listed)) {
                return true;
            }
        }
        return false;
    }

    public static void openAccessibilitySettings(Context context) {
        open(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public static void openListenerSettings(Context context) {
        // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, public from API 22, works from API 18.
        open(context, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    /** Sends the user where notification access is switched on. */
    public static void enable(Context context) {
        openMatchingSettings(context);
    }

    /** Sends the user where notification access is switched off. */
    public static void disable(Context context) {
        openMatchingSettings(context);
    }

    /**
     * enable and disable open the same screen, where the user flips the switch;
     * LockSettings.useNotificationListener picks which screen.
     */
    private static void openMatchingSettings(Context context) {
        if (LockSettings.useNotificationListener()) {
            openListenerSettings(context);
        } else {
            openAccessibilitySettings(context);
        }
    }

    private static void open(Context context, Intent intent) {
        // A non-Activity context (service, application) must start the activity in a new task,
        // otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
