package com.app.free.studio.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts KeyguardService after boot and on KeyguardService's repeating alarm, so the lock keeps
 * running; the service locks at once when the screen is off.
 */
public class BootCmdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // While the lock is off, nothing is started.
        if (!LockSettings.isLockEnabled(context)) {
            return;
        }
        Intent service = new Intent(context, KeyguardService.class);
        // This key must match, letter for letter, the key the service reads.
        service.putExtra("extra_rechek_lock", true);
        // From API 26 a background start must be a foreground service; KeyguardService calls
        // startForeground in onCreate there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
