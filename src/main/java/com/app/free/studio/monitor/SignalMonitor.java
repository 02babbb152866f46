package com.app.free.studio.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's signal strength through TelephonyManager and tells the listener; also reads
 * the network operator's name.
 */
public final class SignalMonitor {

    public interface Listener {
        void onSignalStrengthsChanged(SignalStrength signal);
    }

    private Listener listener;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts listening for signal strength changes (call on a thread with a Looper). */
    public void register(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        // The listener field is read on each callback, so setListener can change or clear the
        // target after register.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                if (listener != null) {
                    listener.onSignalStrengthsChanged(signalStrength);
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void unregister() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // telephonyManager stays set, so getOperatorName still answers after unregister; a later
        // register creates a new PhoneStateListener.
        phoneStateListener = null;
    }

    /** The registered network's operator name, "" when there is none; null before register. */
    public String getOperatorName() {
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }
}
