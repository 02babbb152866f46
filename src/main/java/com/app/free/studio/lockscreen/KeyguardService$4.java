package com.app.free.studio.lockscreen;

/**
 * Posted to the main thread to re-show the overlay.
 */
final class KeyguardService$4 implements Runnable {
    private KeyguardService mService;

    KeyguardService$4(KeyguardService service) {
        super();
        this.mService = service;
    }

    @Override
    public void run() {
        this.mService.toggleOverlay(true);
    }
}
