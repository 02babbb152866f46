package com.app.free.studio.quick.tool;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.app.free.studio.lockscreen.LockSettings;

/**
 * Reads and sets the system states behind the quick-tool switches: Wi-Fi, Bluetooth, rotation
 * lock, ringer mode, and the screen brightness the brightness bar starts from.
 */
public final class SystemToggles {
    /**
     * Null until prepare runs, and still null on a device without Bluetooth. The Bluetooth calls
     * then report off and change nothing.
     */
    private static BluetoothAdapter bluetoothAdapter;

    private SystemToggles() {
    }

    /** Looks up the Bluetooth adapter that the context-free Bluetooth calls use. */
    public static void prepare(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private static WifiManager wifiManager(Context context) {
        // Taken from the application context so the manager holds no reference to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return LockSettings.isWifiEnabled(context);
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        wifiManager(context).setWifiEnabled(enabled);
    }

    /** False when the device has no Bluetooth. */
    public static boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean enabled) {
        if (bluetoothAdapter == null) {
            // Without an adapter a switch request is dropped silently.
            return;
        }
        try {
            if (enabled) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        } catch (SecurityException e) {
            // From API 31 the system refuses without the connect grant; this runs on a worker
            // thread, where an uncaught refusal would end the app.
            e.printStackTrace();
        }
    }

    /** Rotation is locked when the accelerometer no longer rotates the screen. */
    public static boolean isOrientationLocked(Context context) {
        // A missing setting reads as 1 (rotating), so the lock shows as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
    }

    public static void setOrientationLocked(Context context, boolean locked) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, locked ? 0 : 1);
        } catch (SecurityException e) {
            // Without the write-settings grant the system refuses; the switch then shows the
            // wanted state until the next state read.
            e.printStackTrace();
        }
    }

    /** Muted means the ringer is not in normal mode (vibrate or silent). */
    public static boolean isMuted(Context context) {
        return audioManager(context).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static void setRingerMode(Context context, int ringerMode) {
        // ringerMode is one of AudioManager's RINGER_MODE_* values.
        audioManager(context).setRingerMode(ringerMode);
    }

    /** The system screen brightness, 0 to 255; full brightness when the setting is unreadable. */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
