/*
 * Opens the emergency dialer or a still-image camera from a translucent activity that shows no
 * content of its own, and brings the lock screen back afterwards. onCreate chooses the branch by
 * whether the intent carries LockManagerView.extraEmergency. Both branches hide the
 * KeyguardService overlay and register closeReceiver. The camera branch also adds a thin
 * OverlayView window along the top edge. dismiss() removes that window, sets the overlay back to
 * VISIBLE and finishes. It is reached from onActivityResult, onBackPressed, a close-system-dialogs
 * broadcast, or a launch that throws.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.view.LockManagerView;

import java.util.List;

public class TextActivity extends Activity {
	
	private OverlayView overlayView;
	private WindowManager windowManager;
	public TextActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate for the translucent theme to apply. No content
        // view is ever set, so whatever lies behind stays on screen.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if(getIntent().hasExtra(LockManagerView.extraEmergency)){
			try {
                // The lock screen overlay is hidden before launching, and dismiss() always shows
                // it again, so every exit path must go through dismiss().
                setOverlayVisibility(View.GONE);
                registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent emergencyDialer = new Intent("com.android.phone.EmergencyDialer.DIAL");
                // Request code 12 is never checked, because onActivityResult dismisses for every
                // result.
                startActivityForResult(emergencyDialer, 12);
			} catch (Exception e) {
				e.printStackTrace();
				dismiss();
			}
		}else{
			// Only the first resolved camera activity is used, and launchCamera pins the intent to
			// its package. If none resolves, nothing is hidden or launched, and the activity waits
			// for back or a broadcast.
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);
			if (list != null && list.size() > 0) {
                String packageName = list.get(0).activityInfo.packageName;
                // The overlay is hidden and the top strip is added before the camera is started,
                // so both are already in place when it opens.
                setOverlayVisibility(View.GONE);
                addOverlay();
                launchCamera(packageName);
            }
            registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	@Override
	protected void onDestroy() {
		try{
			// Throws IllegalArgumentException if registerReceiver never ran, for example when the
			// emergency branch failed first. The catch absorbs it.
			unregisterReceiver(closeReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void addOverlay() {
		try {
            overlayView = new OverlayView(TextActivity.this);
			// Full width, status-bar height, anchored with Gravity.TOP: a strip over the status
			// bar area. TYPE_SYSTEM_ERROR windows need the overlay permission. If addView fails,
			// the camera still launches without the strip, and the later removeView failure in
			// dismiss is caught.
			WindowManager.LayoutParams params =
					new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(TextActivity.this),
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
			Native nc = new Native();
			// Adds whatever bits Native.getRFlag3 returns on top of FLAG_LAYOUT_IN_SCREEN.
			params.flags |=  nc.getRFlag3(TextActivity.this);
			params.gravity = Gravity.TOP;
			windowManager.addView(overlayView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getIdentifier returns 0 when the platform dimen is absent, and getDimensionPixelSize(0) then
	 * throws. The 24 is kept as an id only if getIdentifier itself throws. Either failure ends in
	 * the catch in addOverlay.
	 */
	private static int getStatusBarHeight(Context context) {
		int resourceId = 24;
		try {
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        } catch (Exception e) {
			e.printStackTrace();
        }
		return context.getResources().getDimensionPixelSize(resourceId);
	}
	
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		private String SYSTEM_REASON = "reason";
		private String SYSTEM_HOME_KEY = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The result is unused: any close-system-dialogs broadcast dismisses
				SYSTEM_HOME_KEY.equals(reason);
				dismiss();
			}
		}
	};
	
	/**
	 * Exceptions from KeyguardService are printed and dropped, so a failed hide or show never
	 * stops the launch or the finish.
	 */
	private static void setOverlayVisibility(int visibility){
		try{
			KeyguardService.getInstance().setOverlayVisibility(visibility);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchCamera(String packageName) {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // setFlags replaces all flags. SINGLE_TOP reuses the camera activity if it is already
            // on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            // Request code 200 is not checked. If the start throws, for example because no
            // activity matches, dismiss runs.
            startActivityForResult(intent, 200);
        } catch (Exception e) {
			e.printStackTrace();
            dismiss();
        }
	}
	
	private void dismiss(){
		try{
			// overlayView is null in the emergency branch, so removal is skipped there.
			if(overlayView != null)
				windowManager.removeView(overlayView);
		}catch (Exception e) {
			e.printStackTrace();
		}
		setOverlayVisibility(View.VISIBLE);
		finish();
	}

	/**
	 * Intercepts every touch before children could get it. It has no children and an empty
	 * onLayout, so it draws nothing.
	 */
	public static final class OverlayView extends ViewGroup {
		public OverlayView(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return true;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through dismiss so that the lock overlay is made visible again, not only finished.
		dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code or result, including a cancel, ends here, so returning from the dialer
		// or the camera restores the lock screen.
		super.onActivityResult(requestCode, resultCode, data);
		dismiss();
	}
}
