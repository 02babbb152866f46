/*
 * Keeps an activity open while the KeyguardService lock overlay holds it. The activity binds the
 * service, registers itself as the overlay's DismissCallback, and finishes when onDismiss fires or
 * the service disconnects. The static registered field lets onDestroy clear the callback only when
 * no newer instance has taken it over.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockOverlay;

public class TextSettings extends Activity implements LockOverlay.DismissCallback{
	
	/**
	 * Set in onDestroy so that a later disconnect does not call finish a second time.
	 */
	private boolean destroyed = false;
	private LockOverlay overlay;
	/** The screen the overlay's dismiss callback was last given to. */
	private static TextSettings registered;
	public TextSettings() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            Intent intent = new Intent(TextSettings.this, KeyguardService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
			e.printStackTrace();
        }
	}

	@Override
	public void onDismiss() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// The overlay forgets this screen, unless a newer one has already replaced it.
		if(registered == this){
			// overlay cannot be null here, because registered equals this only after
			// onServiceConnected has assigned overlay.
			overlay.setCallback(null);
			registered = null;
		}
		try{
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			if(!destroyed)
				finish();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder of any other type is ignored, and no callback is set.
			if(service instanceof KeyguardService.LocalBinder){
				overlay = ((KeyguardService.LocalBinder)service).getService().getOverlay();
				overlay.setCallback(TextSettings.this);
				registered = TextSettings.this;
			}
		}
	};
}
