package com.app.free.studio.lockscreen;

import android.view.View;

/**
 * Runs on the handler thread because overlay views must be changed on the UI thread.
 */
final class KeyguardService$5$1 implements Runnable {
    private KeyguardService$5 mOwner;

    KeyguardService$5$1(KeyguardService$5 owner) {
        super();
        this.mOwner = owner;
    }

    @Override
    public void run() {
        this.mOwner.service.mOverlay.setVisibility(View.VISIBLE);
    }
}
