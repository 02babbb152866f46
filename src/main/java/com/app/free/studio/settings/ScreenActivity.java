package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockManagerView;

/**
 * The lock-screen preview as an activity, for when the app may not draw over other apps. It
 * shows activity_main's lock screen and closes when that lock screen unlocks.
 */
public class ScreenActivity extends Activity implements LockOverlay.DismissCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window show over the keyguard and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        LockManagerView lockView = (LockManagerView) findViewById(R.id.lockview);
        // An unlock on the lock view ends in onDismiss, which closes the activity.
        lockView.setUnlockListener(this);
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
