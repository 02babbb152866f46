/*
 * Coalesces system setting change callbacks into one refresh. Each onChange overload drops any
 * queued refreshTask from the settings screen's refreshHandler and posts it again, so a burst of
 * changes yields a single notification-row update.
 */
package com.app.free.studio.settings;

import android.net.Uri;
import android.os.Handler;

import com.app.free.studio.notifycation.ContentChangeObserver;

final class SSettingsObserver extends ContentChangeObserver {
    private SimpleSettings settings;
    SSettingsObserver(SimpleSettings settings, Handler handler) {
      super(handler);
      this.settings = settings;
    }
    
    @Override
    public final void onChange(boolean selfChange, Uri uri) {
      settings.refreshHandler.removeCallbacks(settings.refreshTask);
      settings.refreshHandler.post(settings.refreshTask);
    }
    
    @Override
    public final void onChange(boolean selfChange) {
      settings.refreshHandler.removeCallbacks(settings.refreshTask);
      settings.refreshHandler.post(settings.refreshTask);
    }
  }
