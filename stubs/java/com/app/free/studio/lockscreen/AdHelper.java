package com.app.free.studio.lockscreen;

import android.content.Context;

/**
 * Stand-in for the ad network, which can't be had here. No ad is ever loaded or ready, so
 * BaseSettingsActivity.runWithLoading runs each action at once.
 */
public class AdHelper {

    /** Called back when an ad closes, to run the action that waited for it. */
    public interface RetryCallback {
        void retryPendingAction();
    }

    public void setCallback(RetryCallback callback) {
    }

    public void loadAd(Context context, String unitId) {
    }

    public void reloadAd(Context context, String unitId) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
