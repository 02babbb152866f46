package com.app.free.studio.lockscreen;

import android.view.MotionEvent;

import com.app.free.studio.view.LockManagerView;

/**
 * A full-screen effect surface behind the lock screen pages (LockGlView). LockManagerView hands it
 * the touches it sees, pauses it while the screen is off and hides it when it unlocks.
 */
public interface LockScreenView {

    /** The lock screen that hosts the surface, or null once it is gone. */
    void setLockView(LockManagerView view);

    /** A touch on the lock screen, passed on so the surface can react to it. */
    void dispatchTouch(MotionEvent event);

    /** Stops rendering (screen off). */
    void pause();

    /** Starts rendering again (screen on). */
    void resume();

    /** Takes the surface off the screen; visibility is the View visibility the caller wants. */
    void hide(int visibility);

    /** Forgets a touch that is waiting to be handled. */
    void clearPendingTouch(boolean flag);
}
