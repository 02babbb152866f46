package com.app.free.studio.lockscreen;

/**
 * Polls every 500 ms until the top package differs from the one seen at start, then re-shows the
 * overlay on the main thread.
 */
final class KeyguardService$3 extends Thread {
    final KeyguardService service;

    KeyguardService$3(KeyguardService service) {
        super();
        this.service = service;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        try {
            sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String camActivity = this.service.getTopPackageName();

        while(!this.service.mMonitorDone) {
            try {
                sleep(500L);
            } catch(Exception e) {
                e.printStackTrace();
            }

            String hotActivity = this.service.getTopPackageName();

            if (!camActivity.equals(hotActivity)) {
                // Setting the flag ends this loop and blocks the receiver from posting a second
                // show.
                this.service.mMonitorDone = true;
                final KeyguardService$3 thread = this;
                this.service.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thread.service.toggleOverlay(true);
                    }
                });
            }
        }
    }
}
