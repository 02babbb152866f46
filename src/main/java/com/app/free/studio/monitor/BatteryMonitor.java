package com.app.free.studio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery (ACTION_BATTERY_CHANGED) and tells the listener its status and its level
 * in percent.
 */
public final class BatteryMonitor {

    public interface Listener {
        /** status is a BatteryManager.BATTERY_STATUS_* value (2 charging), level 0..100. */
        void onBatteryChanged(int status, int level);
    }

    private Listener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Broadcasts without a level or with a bad scale are dropped rather than reported.
            if (level < 0 || scale <= 0) {
                return;
            }
            if (listener != null) {
                // Converts to percent with integer division: level 45 on scale 50 gives 90.
                listener.onBatteryChanged(status, level * 100 / scale);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts listening; the sticky battery broadcast gives the current state at once. */
    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void unregister(Context context) {
        // Call only after register(); unregistering a receiver that is not registered throws.
        context.unregisterReceiver(receiver);
    }
}
