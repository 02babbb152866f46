/*
 * Launches either the emergency dialer or the first matching still-image camera above the lock
 * screen, hiding the KeyguardService overlay while it runs and showing it again on the way out.
 * The branch depends on the LockManagerView.extraEmergency extra. For the camera, an
 * OreoOverlayView window the height of the status bar is also added at the top of the screen.
 * Returning from the launched activity, pressing back, a close-system-dialogs broadcast, or an
 * exception during launch all lead to dismiss(). dismiss() takes that window down, restores the
 * overlay and finishes. closeReceiver lives from onCreate to onDestroy.
 */
package com.app.free.studio.settings;

import android.annotation.SuppressLint;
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

public class TextActivityOreo extends Activity {
	
	private OreoOverlayView overlayView;
	private WindowManager windowManager;
	public TextActivityOreo() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to take effect. With no content view, the
        // activity itself shows nothing.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		if(getIntent().hasExtra(LockManagerView.extraEmergency)){
			try {
                // The lock screen overlay is hidden here, and dismiss() shows it again, so every
                // exit path has to call dismiss().
                setOverlayVisibility(View.GONE);
                registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent emergencyDialer = new Intent("com.android.phone.EmergencyDialer.DIAL");
                // The 12 is not inspected; onActivityResult handles every request alike.
                startActivityForResult(emergencyDialer, 12);
			} catch (Exception e) {
				e.printStackTrace();
				dismiss();
			}
		}else{
			// The first resolved activity wins, and its package is passed to launchCamera. With an
			// empty result nothing is hidden or started, and only back or a broadcast closes this
			// activity.
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);
			if (list != null && list.size() > 0) {
                String packageName = list.get(0).activityInfo.packageName;
                // Hiding the overlay and adding the strip come before the launch, so the camera
                // appears with both in effect.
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
			// Unregistering throws if registration never happened, as when the emergency branch
			// threw before it. The exception is caught here.
			unregisterReceiver(closeReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Builds a full-width window of status-bar height pinned to the top. TYPE_SYSTEM_ERROR needs
	 * the overlay permission. A failed addView is only printed, so the camera still starts, and
	 * dismiss later catches the failing removeView.
	 */
	@SuppressLint("RtlHardcoded")
    private void addOverlay() {
		try {
			overlayView = new OreoOverlayView(TextActivityOreo.this);
			WindowManager.LayoutParams params =
					new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(TextActivityOreo.this),
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
			Native nc = new Native();
			// The flag bits from Native.getRFlag3 are ORed into FLAG_LAYOUT_IN_SCREEN.
			params.flags |=  nc.getRFlag3(TextActivityOreo.this);
			params.gravity = Gravity.TOP;
			windowManager.addView(overlayView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing "status_bar_height" makes getIdentifier return 0, and getDimensionPixelSize(0)
	 * throws. The starting 24 remains the id only when getIdentifier throws. addOverlay catches
	 * both cases.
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
	 * Static helper that prints and swallows any KeyguardService exception, so the callers carry
	 * on even when the overlay cannot be changed.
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
            // Replaces every flag with SINGLE_TOP, so a camera already on top is reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            // Code 200 is ignored on return. A thrown start, such as no matching activity, falls
            // through to dismiss.
            startActivityForResult(intent, 200);
        } catch (Exception e) {
			e.printStackTrace();
            dismiss();
        }
	}
	
	private void dismiss(){
		try{
			// Only the camera branch creates overlayView, so after an emergency launch there is
			// nothing to remove.
			if(overlayView != null)
				windowManager.removeView(overlayView);
		}catch (Exception e) {
			e.printStackTrace();
		}
		setOverlayVisibility(View.VISIBLE);
		finish();
	}

	/**
	 * Returns true from onInterceptTouchEvent for every event. With no children and nothing laid
	 * out, it is invisible.
	 */
	public static final class OreoOverlayView extends ViewGroup {
		public OreoOverlayView(Context context) {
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
		// Routed to dismiss so the lock overlay returns instead of the activity simply finishing.
		dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismisses for any request and any result code, cancel included.
		dismiss();
	}
}
