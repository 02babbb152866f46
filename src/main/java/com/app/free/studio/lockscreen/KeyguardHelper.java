package com.app.free.studio.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Turns the system keyguard off while this app's lock screen stands in for it, and back on.
 * One keyguard lock is shared by every helper, so any of them can re-enable what another disabled.
 */
@SuppressWarnings("deprecation")
public class KeyguardHelper {

    private static KeyguardManager.KeyguardLock sLock;
    private static boolean sDisabled;

    public KeyguardHelper() {
    }

    /** Disables the system keyguard. */
    public void disable(Context context) {
        if (sLock == null) {
            KeyguardManager km = (KeyguardManager) context.getApplicationContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            sLock = km.newKeyguardLock(context.getPackageName());
        }
        sLock.disableKeyguard();
        sDisabled = true;
    }

    /** Gives the system keyguard back, if this app disabled it. */
    public void reenable() {
        if (sLock != null && sDisabled) {
            sLock.reenableKeyguard();
        }
        sDisabled = false;
    }

    public static boolean isDisabled() {
        return sDisabled;
    }
}
