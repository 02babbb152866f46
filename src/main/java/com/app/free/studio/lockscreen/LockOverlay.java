/*
 * Owns the full-screen lock window. show attaches a FrameLayout holding the inflated lock layout
 * through WindowManager, hide removes it and drops the views, and setVisibility changes visibility
 * without detaching. Its synchronized methods share one lock on the instance, so calls from the
 * service and from posted tasks see a consistent mAttached and set of views. A DismissCallback
 * stored by setCallback is fired once by hide or clearCallback and then cleared.
 */
package com.app.free.studio.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.app.free.studio.libs.Native;
import com.app.free.studio.settings.FullSettings;
import com.app.free.studio.settings.TextSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockManagerView;

public final class LockOverlay {
    public interface DismissCallback {
        public void onDismiss();
    }

    private View mContentView;
    private View mSecondaryView;
    private FrameLayout mContainer;
    private DismissCallback mCallback;
    /**
     * True on API 23 and up, where show proceeds only if Settings.canDrawOverlays allows it.
     */
    private boolean mSupportsOverlay;
    private boolean mIsOreo;
    private boolean mAttached;
    private WindowManager.LayoutParams mWindowParams;
    private WindowManager.LayoutParams mOverlayParams;
    private WindowManager mWindowManager;
    private boolean mUseStatusBar;
    private Native mNative = new Native();

    public LockOverlay(Context context) {
        this.mSupportsOverlay = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        this.mIsOreo = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        this.mAttached = false;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mWindowParams = new WindowManager.LayoutParams();
        this.mWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.mOverlayParams = new WindowManager.LayoutParams();
        this.mOverlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        this.mOverlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.mOverlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.mOverlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        this.mOverlayParams.flags = 1280;
        this.mOverlayParams.alpha = 0;
        mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // show later sets TRANSLUCENT whenever it builds the views, whatever this check returns.
        if(Native.getLegalSign().equals(LockSettings.getSignature(context))){
            mWindowParams.format = PixelFormat.TRANSLUCENT;
        }

        // On API 28 and up, both windows extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.mWindowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.mOverlayParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Does nothing when the overlay permission is needed and not granted. When already attached,
     * it only makes the views visible. Otherwise it builds the views if hide has dropped them,
     * then adds the container.
     */
    @TargetApi(value=Build.VERSION_CODES.M)
    public synchronized void show(Context context) {
        if (!this.mSupportsOverlay || Settings.canDrawOverlays(context)) {
            if (!this.mAttached) {
                this.mUseStatusBar = LockSettings.getBoolean(context, "key_use_system_status_bar", false);
                // On API 26 and up without the system status bar, it starts FullSettings on
                // exactly API 26 and TextSettings above that; NEW_TASK is needed because the
                // context may not be an activity.
                if (this.mIsOreo
                        && !this.mUseStatusBar) {
                    Intent intent = new Intent(context, android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? FullSettings.class : TextSettings.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                }
                // hide sets these views to null, so each attach after a hide inflates a fresh
                // layout.
                if (this.mContentView == null) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                            && this.mIsOreo) {
                        // API 26+ requires TYPE_APPLICATION_OVERLAY; older versions keep the
                        // TYPE_SYSTEM_ERROR type.
                        this.mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        this.mOverlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        this.mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                        this.mOverlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                    }
                    // Window flags come from Native, chosen by whether the system status bar is to
                    // stay visible.
                    if (this.mUseStatusBar) {
                        this.mWindowParams.flags = mNative.getRFlag2(context);
                    } else {
                        this.mWindowParams.flags = mNative.getRFlag1(context);
                    }
                    this.mContainer = new FrameLayout(context);
                    this.mContentView = View.inflate(context,
                            R.layout.activity_main, null);
                    Native.getLegalSign().equals(LockSettings.getSignature(context));
                    this.mWindowParams.format = PixelFormat.TRANSLUCENT;
                    LockManagerView lockview = (LockManagerView)mContentView.findViewById(R.id.lockview);
                    // Gives the LockManagerView a reference to this overlay.
                    lockview.setLockView(this);

                    this.mContainer.addView(this.mContentView);
                }
                // The mAttached guard keeps the container from being added twice, which
                // WindowManager rejects.
                this.mWindowManager.addView(this.mContainer, this.mWindowParams);
            }
            this.setVisibility(View.VISIBLE);
            this.mAttached = true;
        }
    }

    /**
     * The callback is fired first, and its exceptions are printed so the window is still removed.
     * mAttached ends false even when nothing was attached.
     */
    public synchronized void hide() {
        try {
            if (this.mCallback != null) {
                this.mCallback.onDismiss();
                this.mCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((this.mWindowManager != null) && (this.mAttached)) {
            this.mWindowManager.removeView(this.mContainer);
            this.mContentView = null;
            this.mContainer = null;
            this.mSecondaryView = null;
        }
        this.mAttached = false;
    }

    /**
     * Fires and clears the callback but leaves the window in place.
     */
    public synchronized void clearCallback() {
        try {
            if (this.mCallback != null) {
                this.mCallback.onDismiss();
                this.mCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isAttached() {
        return this.mAttached;
    }

    public synchronized View getContentView() {
        return this.mContentView;
    }

    public synchronized void setCallback(DismissCallback callback) {
        mCallback = callback;
    }

    /**
     * Synchronized like hide, so the fields cannot be cleared between the check and the use.
     */
    public synchronized void setVisibility(int visibility) {
        if (mContainer != null) {
            mContainer.setVisibility(visibility);
        }
        if (mContentView != null) {
            mContentView.setVisibility(visibility);
        }
    }

    /**
     * Maps 0 to 255 onto 0 to 1; for example, 128 gives about 0.502. It is not synchronized, and a
     * failed update, such as when no container is attached, is printed and ignored.
     */
    public void setBrightness(int brightness){
        try {
            mWindowParams.screenBrightness = (brightness / 255f);
            mWindowManager.updateViewLayout(mContainer, mWindowParams);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
