package com.app.free.studio.lockscreen;

import java.util.Iterator;

/**
 * After a 1 s grace period, polls every 200 ms until the top app is outside mForegroundApps.
 */
final class KeyguardService$5 extends Thread {
    final KeyguardService service;

    KeyguardService$5(KeyguardService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            sleep(1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (!service.mMonitorDone) {
            try {
                sleep(200L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null list ends monitoring at once.
            if (this.service.mForegroundApps != null) {
                String hotActivity = this.service.getTopPackageName();

                // Stays true unless the top package is in mForegroundApps, so leaving the list
                // ends monitoring.
                boolean match = true;
                Iterator<String> iterator = this.service.mForegroundApps.iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().equals(hotActivity)) {
                        continue;
                    }
                    match = false;
                    break;
                }
                if (match) {
                    service.mMonitorDone = true;
                }
            } else {
                service.mMonitorDone = true;
            }

            // Also posts when monitoring was ended elsewhere, so the overlay is made visible
            // either way.
            if (service.mMonitorDone) {
                service.mHandler.post(new KeyguardService$5$1(this));
            }
        }
    }
}
