/*
 * Builds the lock-screen content: three pages (a transparent page, a quick-tools page with the
 * notification list, and a PIN verify page) placed in one of two pager types, where swipes either
 * unlock at once or, with a password, dim the pages and fade a blurred wallpaper as the PIN page
 * slides in. onFinishInflate reads the settings, builds the pages, loads and blurs the wallpaper
 * and fills the shared notifications list from a listener or a notification service, which
 * NotificationAdapter then shows. onAttachedToWindow starts the call-state poller, registers the
 * screen receiver and binds KeyguardService, and onDetachedFromWindow undoes all of it and
 * recycles the bitmaps. The hosting overlay arrives through setLockView, and unlockScreen hides
 * it, with or without an exit animation.
 */
package com.app.free.studio.view;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.customer.CustomerViewPager;
import com.app.free.studio.customer.PageAdapter;
import com.app.free.studio.customer.PageHost;
import com.app.free.studio.customer.ViewPagerHost;
import com.app.free.studio.libs.AnimationHelper;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.libs.LockGlView;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockDeviceAdminReceiver;
import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockScreenView;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationCallback;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.quick.tool.Platform;
import com.app.free.studio.quick.tool.QuickTool;
import com.app.free.studio.quick.tool.Switcher;
import com.app.free.studio.quick.tool.SystemToggles;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.settings.TextActivityOreo;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.SlideTextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own listener for the quick-tool buttons, the notification list taps, the
 * brightness bar, the notification source's callback and the toggle switchers, so every one of
 * those events ends up in the methods of this one class.
 */
@SuppressWarnings("deprecation")
public class LockManagerView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
		NotificationCallback, Switcher.OnSwitchListener {

	/**
	 * Reacts to broadcasts by pausing or resuming screen-bound work. It also hides or re-shows the
	 * overlay, and each branch returns as soon as its action is handled.
	 */
	final class ScreenStateReceiver extends BroadcastReceiver {
		private LockManagerView owner;

		private ScreenStateReceiver() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();
				// When a call is ringing or active, the notifications are handed back to whichever
				// source is active, so they survive. The overlay is then hidden and its reference
				// dropped, so later unlock and state messages skip it.
				if ("android.intent.action.PHONE_STATE".equals(action)) {
					TelephonyManager tm = (TelephonyManager) owner.context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						if (owner.notificationListenerActive) {
							if (owner.notificationListener != null) {
								owner.notificationListener
										.saveNotifications(owner.notifications);
							}
						} else {
							if (owner.notificationService != null) {
								owner.notificationService
										.saveNotifications(owner.notifications);
							}
						}
						if (owner.lockScreenView != null) {
							owner.lockScreenView.hide();
							owner.lockScreenView = null;
						}
						return;
					}
				} else if ("android.intent.action.SCREEN_ON".equals(action)) {
					// On screen-on the live view and the slide-text animation restart, and the
					// poller thread is released from its wait.
					owner.liveView.setActive(true);
					if (owner.slideTextAnimator != null) {
						owner.slideTextAnimator.start(owner.slideText);
					}
					if (owner.shouldScheduleLock()) {
						owner.scheduleLock();
					}

					// setGlVisible(false) resumes the GL surface; the method pauses on true and
					// resumes on false.
					owner.setGlVisible(false);
					owner.statePoller.wake();
					if (((Switcher) null) != null) {
						owner.handler.postDelayed(owner.clearTrackRunnable, 0);
					}

					return;
				} else if ("android.intent.action.SCREEN_OFF".equals(action)) {

					// On screen-off the animations stop, the poller is told to park, and any
					// pending auto-lock is cancelled before the GL surface pauses.
					if (owner.slideTextAnimator != null) {
						owner.slideTextAnimator.stop(owner.slideText);
					}
					owner.liveView.setActive(false);
					// Written directly rather than through a synchronized method. The poller reads
					// it inside its synchronized block only after its next sleep and poll, so it
					// makes one more pass before blocking in wait().
					owner.statePoller.waiting = true;
					owner.handler.removeCallbacks(owner.lockRunnable);

					owner.setGlVisible(true);
					return;
				} else {
					// Closing system dialogs shows the overlay again if it was hidden, for example
					// by the call-state poller.
					if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
						if (owner.lockScreenView != null) {
							owner.lockScreenView.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pulls a track title out of a music broadcast and hands it to the UI thread through the
	 * shared handler.
	 */
	final class TrackTitleReceiver extends BroadcastReceiver {
		private TrackTitleReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				String track = null;
				// Three extra keys are tried in turn, and a later key is read only when the
				// earlier ones gave no title; a broadcast with none of them is ignored.
				if (intent.hasExtra("track")) {
					track = intent.getStringExtra("track");
				}
				if (track == null) {
					if (intent.hasExtra("TRACK_NAME")) {
						track = intent.getStringExtra("TRACK_NAME");
					}
				}
				if (track == null) {
					if (intent.hasExtra("com.amazon.mp3.track")) {
						track = intent.getStringExtra("com.amazon.mp3.track");
					}
				}
				if (track != null) {
					final String title = track;
					handler.post(new Runnable() {

						@Override
						public final void run() {
							((TextView) null).setText(title);

						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs a timed fade by stepping the dim level up by 0.05 every 10 ms until it reaches
	 * maxAlpha. Each step tints the PIN page and the quick page with the same black alpha and sets
	 * the wallpaper alpha. With maxAlpha 0.3 and a start at 0 it takes about six steps. The scroll
	 * listeners seed currentAlpha and set cancelled, so a finger drag and the timed fade never
	 * drive the views together.
	 */
	final class AlphaFadeRunnable implements Runnable {
		/**
		 * currentAlpha is the dim level being stepped. appliedAlpha is what the GL wave strength
		 * and the live view receive; the scroll listeners seed it with the wallpaper alpha.
		 */
		public float currentAlpha, appliedAlpha;

		/**
		 * The wallpaper alpha for the current step; it equals currentAlpha except on the final
		 * step.
		 */
		private float wallpaperAlpha;
		private LockManagerView owner = LockManagerView.this;
		/**
		 * Set true by the scroll listeners while a finger drives the alpha, so that a step already
		 * posted does nothing and does not post again.
		 */
		public boolean cancelled = false;
		/**
		 * Overwritten in onFinishInflate with maxDim, which is 0.3 or 0.6.
		 */
		public float maxAlpha = 1f;
		/**
		 * On the last step appliedAlpha becomes this value (1), so the GL wave and the live view
		 * end at full strength.
		 */
		private float targetAlpha = 1f;

		@Override
		public final void run() {
			// Each run adds one step of 0.05. A run after the maximum has been reached, or after a
			// cancel, leaves every view untouched.
			if (!cancelled && currentAlpha < maxAlpha) {
				currentAlpha += 0.05f;
				wallpaperAlpha = currentAlpha;
				// On the last step, clamp to maxAlpha and show the wallpaper at full opacity
				// (wallpaperAlpha 1) rather than at the dim level.
				if (currentAlpha >= maxAlpha) {
					currentAlpha = maxAlpha;
					wallpaperAlpha = 1;
					appliedAlpha = targetAlpha;
				}
				// The wave strength applies only when the surface is a LockGlView and blur is on;
				// the live view alpha moves with it.
				if (owner.glSurface != null && owner.blurEnabled
						&& owner.glSurface instanceof LockGlView) {
					((LockGlView) owner.glSurface).setWaveStrength(appliedAlpha);
					owner.updateLiveAlpha(appliedAlpha);
				}
				owner.fadeView(owner.wallpaperView, wallpaperAlpha, false);
				// The alpha byte is currentAlpha × 255 truncated, so 0.3 gives 76 and 0.6 gives
				// 153, always on black.
				int dimColor = Color.argb((int) (currentAlpha * 255), 0, 0, 0);
				// usePinStyle holds when security mode is 1; the PasswordView then applies the
				// alpha itself instead of taking a plain background color.
				if (!owner.usePinStyle) {
					owner.pages.get(passwordPageIndex)
							.findViewById(R.id.ios7_pin_password)
							.setBackgroundColor(dimColor);
				} else {
					((PasswordView) owner.pages
							.get(passwordPageIndex)
							.findViewById(R.id.ios7_pin_password))
							.setBackgroundAlpha(currentAlpha);
				}
				// Index 1 is the quick page in every layout mode, so its background view always
				// gets the same dim as the PIN page.
				owner.pages.get(1).findViewById(R.id.backgroud)
						.setBackgroundColor(dimColor);

			}

			// Reposts only while the fade is not cancelled and still below maxAlpha. The step that
			// clamps to maxAlpha therefore ends the chain.
			if (!cancelled && currentAlpha < maxAlpha)
				owner.handler.postDelayed(this, 10);
		}

	}

	/**
	 * Blurs the wallpaper on a worker thread and installs the result on the UI thread as the
	 * background of wallpaperView.
	 */
	final class BlurWallpaperTask extends AsyncTask {
		private LockManagerView owner;

		private BlurWallpaperTask() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return blurWallpaper();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// blurredBitmap stays null when no wallpaper was decoded or the blur threw, and then
			// the wallpaper view is left as it was.
			if (owner.blurredBitmap != null) {
				owner.wallpaperView
						.setBackgroundDrawable(owner.new WallpaperDrawable(
								owner.blurredBitmap, owner.context));
				// The fade-in happens here only when notifications are already listed. fadeView
				// runs before wallpaperBlurred is set, because fadeView ignores every call once
				// that flag is true.
				if (!owner.wallpaperBlurred) {
					if (owner.notifications != null
							&& owner.notifications.size() > 0) {
						owner.fadeView(owner.wallpaperView, 1, true);
						owner.wallpaperBlurred = true;
					}
				}
			}
			super.onPostExecute(result);
		}

		private Void blurWallpaper() {
			try {
				if (owner.wallpaperBitmap != null) {

					// Integer quarter size cuts the blur work; a 1080×1920 wallpaper becomes
					// 270×480.
					Bitmap small = Bitmap.createScaledBitmap(
							owner.wallpaperBitmap,
							owner.wallpaperBitmap.getWidth() / 4,
							owner.wallpaperBitmap.getHeight() / 4, true);
					owner.blurredBitmap = LockSettings.blurBitmap(small, owner.context);
					// createScaledBitmap can return its source unchanged, so this check keeps the
					// wallpaper bitmap itself from being recycled.
					if (small != owner.wallpaperBitmap) {
						small.recycle();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Copies the listener's current notifications off the UI thread, then adds them to the shared
	 * list and attaches the callback on the UI thread.
	 */
	final class NotificationLoadTask extends AsyncTask {
		private LockManagerView owner;
		/**
		 * Starts empty, so onPostExecute still adds nothing harmful when loading failed or found
		 * no listener.
		 */
		private ArrayList<NotificationItem> loaded = new ArrayList<NotificationItem>();

		private NotificationLoadTask() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		protected final Object doInBackground(Object[] args) {
			return loadNotifications();
		}

		@Override
		protected final void onPostExecute(Object result) {

			try {
				// The callback is attached only after the copied items are in the list, so
				// onNotification's duplicate check already sees them.
				if (owner.notificationListener != null) {
					owner.notifications.addAll(loaded);
					owner.notificationListener.setCallback(owner);
					if (owner.notificationAdapter != null) {
						{
							// The adapter is refreshed only when at least one notification is
							// present.
							if (owner.notifications != null
									&& owner.notifications.size() > 0) {
								owner.notificationAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		private Void loadNotifications() {
			if (owner.notificationListener != null) {
				try {
					// Runs on a worker thread, so the list the adapter reads is left to the UI
					// thread.
					loaded = owner.notificationListener.getNotifications();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Reads the system toggle states off the UI thread, then applies them to the four switchers
	 * and the brightness bar of the quick page.
	 */
	final class QuickToolStateTask extends AsyncTask {
		private boolean wifiEnabled;
		private boolean orientationLocked;
		private boolean bluetoothEnabled;
		private boolean muteEnabled;
		private int brightness;
		private LockManagerView owner;

		private QuickToolStateTask() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// prepare runs before any of the reads that follow.
			SystemToggles.prepare(owner.context);
			wifiEnabled = SystemToggles.isWifiEnabled(owner.context);
			orientationLocked = SystemToggles.isOrientationLocked(owner.context);
			bluetoothEnabled = SystemToggles.isBluetoothEnabled();
			muteEnabled = SystemToggles.isMuted(owner.context);
			// The brightness feeds the 0–255 brightness bar.
			brightness = SystemToggles.getBrightness(owner.context);

			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Index 1 holds the quick page in every layout mode, so the switch views are looked up
			// there.
			View page = owner.pages.get(1);
			((Switcher) page.findViewById(R.id.tool_wifi))
					.setChecked(wifiEnabled);
			((Switcher) page.findViewById(R.id.quick_bluetooth))
					.setChecked(bluetoothEnabled);
			((Switcher) page.findViewById(R.id.quick_orientation))
					.setChecked(orientationLocked);
			((Switcher) page.findViewById(R.id.quick_mute))
					.setChecked(muteEnabled);
			owner.brightnessBar.setProgress(brightness);
		}
	}

	/**
	 * Listens to the ViewPagerHost used in layout modes 2 and 3. It turns scroll offsets into an
	 * unlock when there is no password, or into dimming and the wallpaper fade when there is one.
	 * Its logic matches PagerScrollListener, which serves the PageHost in modes 0 and 1.
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener {
		private LockManagerView owner = LockManagerView.this;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Any scroll while the quick-tool panel is even partly open collapses it and clears
			// quickToolReady. The panel slide then stops driving the wallpaper fade until
			// onPanelSlide sees the offset back at 0.
			if (owner.quickTool.getSlideOffset() > 0) {
				owner.slideCompleted = false;
				owner.quickToolReady = false;
				owner.quickTool.setPanelState(QuickTool.PanelState.COLLAPSED);
			}

			try {
				// Without a password, an offset in one band unlocks and an offset in the other
				// band turns paging off. The bands swap between modes 0/2 and 1/3 because those
				// modes add the pages in reverse order. For example, an offset of 0.3 unlocks in
				// mode 0 but only disables paging in mode 1.
				if (!owner.passwordEnabled) {
					boolean unlock = false;
					if (owner.pageLayoutMode == 0
							|| owner.pageLayoutMode == 2) {
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							unlock = true;
						}
						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							if (owner.panelPager != null) {
								owner.panelPager.setPagingEnabled(false);
							} else {
								if (owner.viewPager != null) {
									owner.viewPager.setPagingEnabled(false);
								}
							}
						}
					} else {
						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							unlock = true;
						}
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							if (owner.panelPager != null) {
								owner.panelPager.setPagingEnabled(false);
							} else {
								if (owner.viewPager != null) {
									owner.viewPager.setPagingEnabled(false);
								}
							}

						}
					}

					if (unlock) {
						// onPageScrolled fires many times inside the band, and this flag makes
						// only the first call reach unlockScreen.
						if (!owner.unlockRequested) {
							owner.unlockRequested = true;
							owner.unlockScreen();
						}
					}

				} else {
					// With a password, the offset sets both the dim level and the wallpaper alpha.
					// In modes 0/2, with maxDim 0.3 and an offset of 0.5, the dim is 0.15 (alpha
					// byte 38) and the wallpaper alpha is 0.5. Modes 1/3 use 1 − |offset| instead,
					// so an offset of 0.25 gives a dim of 0.225 and a wallpaper alpha of 0.75.
					float alphaAmount;
					float wallpaperAlpha;
					boolean isChanging = false;
					boolean fastSwitch = false;
					boolean jumpAhead = false;
					if (owner.pageLayoutMode == 0
							|| owner.pageLayoutMode == 2) {
						alphaAmount = maxDim * Math.abs(positionOffset);
						wallpaperAlpha = Math.abs(positionOffset);
						// Follows the finger while the quick page (position 1) slides toward the
						// next page, or while it rests on the quick page at offset 0.
						isChanging = (position == 1 && positionOffset > 0f)
								|| (owner.currentPage == 1 && positionOffset == 0f);

						// Holds only when the position is the PIN page and the offset is at or
						// below −1, and then the timed fade is started in place of following the
						// finger.
						fastSwitch = position == passwordPageIndex
								&& positionOffset <= -1f ? true : false;
						// Used only when neither of the two cases above holds, and then it just
						// turns paging off.
						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							jumpAhead = true;
						}

					} else {
						alphaAmount = maxDim * (1 - Math.abs(positionOffset));
						wallpaperAlpha = 1 - Math.abs(positionOffset);
						// By operator precedence the chained ternaries reduce to an OR of three
						// cases. The first is the PIN page with an offset strictly between 0 and
						// 1. The second is resting on the quick page at offset 1. The third is
						// resting on the PIN page at offset 0.
						isChanging = position == passwordPageIndex
								&& positionOffset > 0f && positionOffset < 1f
								? true
								: false || owner.currentPage == 1
										&& positionOffset == 1f
										? true
										: false
												|| owner.currentPage == passwordPageIndex
														&& positionOffset == 0f
														? true
														: false;
						fastSwitch = position == passwordPageIndex
								&& positionOffset >= 1f ? true : false;
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							jumpAhead = true;
						}

					}

					int colorInt = Color.argb((int) (alphaAmount * 255), 0, 0,
							0);

					// While following the finger, the timed fade is cancelled and seeded with the
					// current level. A later fast switch then continues from here instead of from
					// 0; the seed is the wallpaper alpha with blur on and the dim level with blur
					// off.
					if (isChanging) {
						owner.fadeView(owner.wallpaperView, wallpaperAlpha,
								false);
						if (!owner.usePinStyle) {
							owner.pages.get(passwordPageIndex)
									.findViewById(R.id.ios7_pin_password)
									.setBackgroundColor(colorInt);
						} else {
							((PasswordView) owner.pages.get(passwordPageIndex)
									.findViewById(R.id.ios7_pin_password))
									.setBackgroundAlpha(alphaAmount);
						}
						owner.pages.get(1).findViewById(R.id.backgroud)
								.setBackgroundColor(colorInt);
						if (owner.glSurface != null && owner.blurEnabled
								&& owner.glSurface instanceof LockGlView) {
							((LockGlView) owner.glSurface)
									.setWaveStrength(wallpaperAlpha);
							owner.updateLiveAlpha(wallpaperAlpha);
						}
						owner.fadeRunnable.cancelled = true;
						owner.fadeRunnable.currentAlpha = owner.blurEnabled
								? wallpaperAlpha
								: alphaAmount;
						owner.fadeRunnable.appliedAlpha = wallpaperAlpha;
					} else if (fastSwitch) {
						owner.handler.removeCallbacks(owner.fadeRunnable);
						owner.fadeRunnable.cancelled = false;
						owner.handler.postDelayed(owner.fadeRunnable, 10);
					} else if (jumpAhead) {
						if (owner.panelPager != null) {
							owner.panelPager.setPagingEnabled(false);
						} else {
							if (owner.viewPager != null) {
								owner.viewPager.setPagingEnabled(false);
							}
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Landing on the transparent page snaps back to the quick page and clears the wallpaper.
		 * Landing on the PIN page without a password also snaps back. Landing on the quick page
		 * drops any camera or notification action queued for after PIN entry.
		 */
		@Override
		public void onPageSelected(int position) {

			try {

				owner.currentPage = position;
				if (position == transparentPageIndex) {
					if (owner.panelPager != null) {
						owner.panelPager.setCurrentItem(1);
					} else {
						if (owner.viewPager != null) {
							owner.viewPager.setCurrentItem(1);
						}
					}
					owner.fadeView(owner.wallpaperView, 0, false);
				} else if (position == passwordPageIndex) {
					if (!owner.passwordEnabled) {
						if (owner.panelPager != null) {
							owner.panelPager.setCurrentItem(1);
						} else {
							if (owner.viewPager != null) {
								owner.viewPager.setCurrentItem(1);
							}
						}
					}
				} else {

					// Clearing the pending flags means a later PIN entry, started from another
					// button, will not also open the camera or a notification.
					if (position != passwordPageIndex) {
						((PasswordView) owner.pages
								.get(passwordPageIndex)
								.findViewById(R.id.ios7_pin_password))
								.clearPending();
						((PasswordView) owner.pages
								.get(passwordPageIndex)
								.findViewById(R.id.ios7_pin_password))
								.setPendingCamera(false);

						((PasswordView) owner.pages
								.get(passwordPageIndex)
								.findViewById(R.id.ios7_pin_password))
								.setPendingNotification(false);
						owner.fadeView(owner.wallpaperView, 0, false);
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Every pollIntervalMs it checks the call state and posts 0 (in a call) or 1 (idle) to
	 * stateHandler, which hides or shows the overlay on the UI thread. The first pass also posts 2
	 * when the screen is off, pausing the GL surface and parking the thread, or 3 when it is on,
	 * starting the animations. After each pass the thread blocks as long as waiting is true.
	 */
	public final class StatePollerThread extends Thread {
		private LockManagerView owner;

		/**
		 * Set by the screen-off receiver and by the first pass when the screen is off; cleared
		 * only by wake and shutdown.
		 */
		public boolean waiting = false;

		private boolean stopped = false;
		private boolean firstRun = true;

		public StatePollerThread() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		public final void run() {
			while (!stopped) {

				try {
					// The sleep comes first, so the first check runs one interval, 500 ms, after
					// start.
					Thread.sleep(owner.pollIntervalMs);

					// Views are not touched from this thread; the messages go to stateHandler,
					// which was created on the thread that constructed this view.
					if (owner.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {

						owner.stateHandler.sendEmptyMessage(0);
					} else {
						owner.stateHandler.sendEmptyMessage(1);
					}

					if (firstRun) {
						firstRun = false;
						// Only on the first pass: a screen that is already off parks the thread
						// until the screen-on receiver calls wake().
						if (!owner.powerManager.isScreenOn()) {
							waiting = true;
							owner.stateHandler.sendEmptyMessage(2);
						} else {
							owner.stateHandler.sendEmptyMessage(3);
						}
					}

					// The loop re-checks after each wake-up, and waiting changes only under this
					// same lock in wake and shutdown. A notify therefore cannot slip in between
					// the check and the wait().
					synchronized (this) {
						while (waiting == true) {
							wait();
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}

		public final synchronized void wake() {
			waiting = false;
			notify();
		}

		/**
		 * Clearing waiting as well lets a parked thread leave wait() and see stopped. A thread
		 * that is mid-sleep finishes that sleep and posts one more call-state message before the
		 * loop ends.
		 */
		public final synchronized void shutdown() {
			waiting = false;
			stopped = true;

			notify();
		}
	}

	/**
	 * Binds the shared notifications list to list rows, reusing recycled rows through a ViewHolder
	 * and painting every text in one configured color.
	 */
	final class NotificationAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int notificationColor;

		final class ViewHolder {
			ImageView icon;
			TextView title;
			TextView subtitle;
			TextView time;

			TextView count;

		}

		public NotificationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The color is read once when the adapter is built, so a changed setting shows only on
			// a new lock screen.
			notificationColor = LockSettings.getInt(LockManagerView.this.context,
					"key_notification_color", Color.WHITE);
		}

		@Override
		public final int getCount() {

			// Reports 0 rows once onDetachedFromWindow has set the list to null.
			return LockManagerView.this.notifications != null
					? LockManagerView.this.notifications.size()
					: 0;
		}

		@Override
		public final Object getItem(int position) {

			// Returns the position rather than the item; callers index notifications themselves.
			return position;
		}

		@Override
		public final long getItemId(int position) {

			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.count = (TextView) convertView
						.findViewById(R.id.msgcount);
				// With details hidden, the count view is removed once when the row is created, and
				// the recycled row keeps that state.
				if (LockManagerView.this.hideNotificationDetails) {
					holder.count.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				NotificationItem item = LockManagerView.this.notifications
						.get(position);
				holder.icon.setImageDrawable(item.icon);
				holder.title.setText(item.title);
				holder.time.setText(item.time);
				if (LockManagerView.this.hideNotificationDetails) {
					// The subtitle then shows count + 1 with the word for notification, so an item
					// whose count is 2 reads "  +3  " followed by that string.
					holder.subtitle.setText("  +" + (item.count + 1) + "  "

							+ LockManagerView.this.getResources().getString(
									R.string.notification));
				} else {
					holder.subtitle.setText(item.text);
					// A count of 0 clears the text a recycled row may still hold.
					holder.count.setText(item.count > 0 ? "+" + item.count : "");
				}
				holder.title.setTextColor(notificationColor);
				holder.subtitle.setTextColor(notificationColor);
				holder.time.setTextColor(notificationColor);
				holder.count.setTextColor(notificationColor);

			} catch (Exception e) {

				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Posts to the UI thread so the list only changes where the adapter reads it. An update
		 * raises count by 1 on the first item with an equal key or package, as onNotification
		 * matched it; a new item is appended.
		 */
		public final void addOrUpdateNotification(
				final NotificationItem next,
				final boolean isNew) {
			final NotificationAdapter adapter = this;
			LockManagerView.this.handler.post(new Runnable() {
				@Override
				public final void run() {
					if (adapter.getOuter().notifications != null) {
						// With blur on, every arriving notification fades the wallpaper fully in
						// and marks it blurred; fadeView then ignores all later calls.
						if (adapter.getOuter().blurEnabled) {
							adapter.getOuter().fadeView(
									adapter.getOuter().wallpaperView, 1, true);
							adapter.getOuter().wallpaperBlurred = true;
						}
						if (!isNew) {
							for (NotificationItem item : adapter
									.getOuter().notifications) {
								// A row matches on an equal key or an equal package. Only the
								// first match is updated, and an update whose list holds no match
								// changes nothing but still refreshes the adapter.
								if (next.key.equals(item.key)
										|| next.packageName.equals(item.packageName)) {
									item.count += 1;
									item.text = next.text;
									item.time = next.time;
									// The row now stands for the new notification: a swipe
									// cancels it and a tap opens it.
									item.key = next.key;
									item.keys = next.keys;
									item.contentIntent = next.contentIntent;
									break;
								}
							}
						} else {
							// New items are appended, so rows keep their arrival order.
							adapter.getOuter().notifications.add(next);
						}
						adapter.notifyDataSetChanged();
					}

				}
			});

		}

		final LockManagerView getOuter() {
			return LockManagerView.this;
		}

	}

	/**
	 * Draws the wallpaper bitmap stretched over the screen with SRC transfer, ignoring its bounds
	 * and using a destination rectangle sized to the screen.
	 */
	final class WallpaperDrawable extends android.graphics.drawable.Drawable {

		private LockManagerView owner;
		private int intrinsicHeight;
		private Rect dstRect;
		private Rect srcRect;
		private final Paint paint;
		private int intrinsicWidth;
		private Bitmap bitmap;

		private WallpaperDrawable(Bitmap wallpaper, Context context) {
			super();
			owner = LockManagerView.this;
			this.bitmap = wallpaper;
			intrinsicWidth = LockSettings.getScreenWidth(context);
			intrinsicHeight = LockSettings.getScreenHeight(context);
			// Swaps width and height by arithmetic so the size is always portrait. For 1920×1080:
			// width becomes 3000, height 3000 − 1080 = 1920, then width 3000 − 1920 = 1080.
			if (intrinsicWidth > intrinsicHeight) {
				intrinsicWidth += intrinsicHeight;
				intrinsicHeight = intrinsicWidth - intrinsicHeight;
				intrinsicWidth -= intrinsicHeight;
			}
			// Once onSizeChanged has measured the view, the measured size replaces the stored
			// screen size.
			if (owner.screenWidth > 0 && owner.screenHeight > 0) {
				intrinsicWidth = owner.screenWidth;
				intrinsicHeight = owner.screenHeight;
			}
			srcRect = new Rect(0, 0, this.bitmap.getWidth(),
					this.bitmap.getHeight());

			dstRect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);

			paint = new Paint();

			// SRC writes the bitmap's pixels over whatever lies beneath instead of blending with
			// it.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		@Override
		public void draw(Canvas canvas) {

			// Each draw picks up the latest measured size, so a resize after the drawable was
			// built still fills the view.
			if (owner.screenHeight > 0 && dstRect.bottom != owner.screenHeight) {
				dstRect.bottom = owner.screenHeight;
			}
			if (owner.screenWidth > 0 && dstRect.right != owner.screenWidth) {
				dstRect.right = owner.screenWidth;
			}
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			// Alpha, color filter, dither and filter changes all throw, so fades are applied to
			// the view that holds this drawable, as fadeView does.
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		@Override
		public void setDither(boolean dither) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		@Override
		public void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException(
					"Not supported with this drawable");
		}

		@Override
		public int getIntrinsicWidth() {
			return intrinsicWidth;
		}

		@Override
		public int getIntrinsicHeight() {
			return intrinsicHeight;
		}

		@Override
		public int getMinimumWidth() {
			return intrinsicWidth;
		}

		@Override
		public int getMinimumHeight() {
			return intrinsicHeight;
		}

		/**
		 * Bounds are never stored; draw relies on dstRect alone.
		 */
		@Override
		public void setBounds(int left, int top, int right, int bottom) {

		}
	}

	/**
	 * Serves the shared pages list to the ViewPagerHost. Each page view is its own key, which is
	 * why isViewFromObject compares identity.
	 */
	final class ViewPagerAdapter extends PagerAdapter {
		private LockManagerView owner;

		private ViewPagerAdapter() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		public final void destroyItem(View collection, int position, Object view) {
			((ViewPagerHost) collection).removeView(owner.pages
					.get(position));
		}

		@Override
		public final int getCount() {

			return owner.pages.size();
		}

		@Override
		public final Object instantiateItem(View collection, int position) {

			((ViewPagerHost) collection).addView(owner.pages
					.get(position), 0);
			return owner.pages.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

	}

	/**
	 * Does the same for the PageHost used in modes 0 and 1, through its two-argument destroyItem.
	 */
	final class PanelPagerAdapter extends PageAdapter {
		private LockManagerView owner;

		private PanelPagerAdapter() {
			super();
			owner = LockManagerView.this;
		}

		@Override
		public final void destroyItem(View collection, int position) {
			((PageHost) collection).removeView(owner.pages.get(position));
		}

		@Override
		public final int getCount() {

			return owner.pages.size();
		}

		@Override
		public final Object instantiateItem(View collection, int position) {

			((PageHost) collection).addView(owner.pages.get(position),
					0);
			return owner.pages.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Applies the same offset bands, dimming and snap-back rules as PageChangeListener, but for
	 * the PageHost created in modes 0 and 1, so a change to one listener's rules belongs in both.
	 */
	final class PagerScrollListener implements CustomerViewPager.OnPageChangeListener {
		private LockManagerView owner = LockManagerView.this;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (owner.quickTool.getSlideOffset() > 0) {
				owner.slideCompleted = false;
				owner.quickToolReady = false;
				owner.quickTool.setPanelState(QuickTool.PanelState.COLLAPSED);
			}
			try {
				if (!owner.passwordEnabled) {
					boolean unlock = false;
					if (owner.pageLayoutMode == 0
							|| owner.pageLayoutMode == 2) {
						// In modes 0 here (only 0 and 1 reach this listener), 0.2–0.4 unlocks and
						// 0.6–0.8 stops paging; mode 1 swaps the two bands.
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							unlock = true;
						}
						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							if (owner.panelPager != null) {
								owner.panelPager.setPagingEnabled(false);
							} else {
								if (owner.viewPager != null) {
									owner.viewPager.setPagingEnabled(false);
								}
							}
						}
					} else {
						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							unlock = true;
						}
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							if (owner.panelPager != null) {
								owner.panelPager.setPagingEnabled(false);
							} else {
								if (owner.viewPager != null) {
									owner.viewPager.setPagingEnabled(false);
								}
							}
						}
					}

					if (unlock) {
						if (!owner.unlockRequested) {
							owner.unlockRequested = true;
							owner.unlockScreen();
						}
					}

				} else {
					float alphaAmount;
					float wallpaperAlpha;
					boolean isChanging = false;
					boolean fastSwitch = false;
					boolean jumpAhead = false;
					if (owner.pageLayoutMode == 0
							|| owner.pageLayoutMode == 2) {
						// For example, with maxDim 0.6 and an offset of 0.25, the dim is 0.15
						// (alpha byte 38) and the wallpaper alpha is 0.25.
						alphaAmount = maxDim * Math.abs(positionOffset);
						wallpaperAlpha = Math.abs(positionOffset);
						isChanging = (position == 1 && positionOffset > 0f)
								|| (owner.currentPage == 1 && positionOffset == 0f);

						fastSwitch = position == passwordPageIndex
								&& positionOffset <= -1f ? true : false;
						if (positionOffset >= 0.6f && positionOffset <= 0.8f) {
							jumpAhead = true;
						}

					} else {
						alphaAmount = maxDim * (1 - Math.abs(positionOffset));
						wallpaperAlpha = 1 - Math.abs(positionOffset);
						// This evaluates to the same three-way OR as in PageChangeListener: PIN
						// page with 0 < offset < 1, quick page at offset 1, or PIN page at offset
						// 0.
						isChanging = position == passwordPageIndex
								&& positionOffset > 0f && positionOffset < 1f
								? true
								: false || owner.currentPage == 1
										&& positionOffset == 1f
										? true
										: false
												|| owner.currentPage == passwordPageIndex
														&& positionOffset == 0f
														? true
														: false;
						fastSwitch = position == passwordPageIndex
								&& positionOffset >= 1f ? true : false;
						if (positionOffset >= 0.2f && positionOffset <= 0.4f) {
							jumpAhead = true;
						}

					}

					int colorInt = Color.argb((int) (alphaAmount * 255), 0, 0,
							0);

					if (isChanging) {
						owner.fadeView(owner.wallpaperView, wallpaperAlpha,
								false);
						if (!owner.usePinStyle) {
							owner.pages.get(passwordPageIndex)
									.findViewById(R.id.ios7_pin_password)
									.setBackgroundColor(colorInt);
						} else {
							((PasswordView) owner.pages.get(passwordPageIndex)
									.findViewById(R.id.ios7_pin_password))
									.setBackgroundAlpha(alphaAmount);
						}
						owner.pages.get(1).findViewById(R.id.backgroud)
								.setBackgroundColor(colorInt);
						if (owner.glSurface != null && owner.blurEnabled
								&& owner.glSurface instanceof LockGlView) {
							((LockGlView) owner.glSurface)
									.setWaveStrength(wallpaperAlpha);
							owner.updateLiveAlpha(wallpaperAlpha);
						}
						// The seed lets the timed fade pick up from the finger's last level.
						owner.fadeRunnable.cancelled = true;
						owner.fadeRunnable.currentAlpha = owner.blurEnabled
								? wallpaperAlpha
								: alphaAmount;
						owner.fadeRunnable.appliedAlpha = wallpaperAlpha;
					} else if (fastSwitch) {
						owner.handler.removeCallbacks(owner.fadeRunnable);
						owner.fadeRunnable.cancelled = false;
						owner.handler.postDelayed(owner.fadeRunnable, 10);
					} else if (jumpAhead) {
						if (owner.panelPager != null) {
							owner.panelPager.setPagingEnabled(false);
						} else {
							if (owner.viewPager != null) {
								owner.viewPager.setPagingEnabled(false);
							}
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int position) {

			try {

				owner.currentPage = position;
				// Snap-back and clearing of pending actions follow the same rules as in
				// PageChangeListener.
				if (position == transparentPageIndex) {
					if (owner.panelPager != null) {
						owner.panelPager.setCurrentItem(1);
					} else {
						if (owner.viewPager != null) {
							owner.viewPager.setCurrentItem(1);
						}
					}
					owner.fadeView(owner.wallpaperView, 0, false);
				} else if (position == passwordPageIndex) {
					if (!owner.passwordEnabled) {
						if (owner.panelPager != null) {
							owner.panelPager.setCurrentItem(1);
						} else {
							if (owner.viewPager != null) {
								owner.viewPager.setCurrentItem(1);
							}
						}
					}
				} else {
					if (position != passwordPageIndex) {
						((PasswordView) owner.pages
								.get(passwordPageIndex)
								.findViewById(R.id.ios7_pin_password))
								.clearPending();
						((PasswordView) owner.pages
								.get(passwordPageIndex)
								.findViewById(R.id.ios7_pin_password))
								.setPendingCamera(false);
						((PasswordView) owner.pages
								.get(passwordPageIndex)
								.findViewById(R.id.ios7_pin_password))
								.setPendingNotification(false);

						owner.fadeView(owner.wallpaperView, 0, false);
					}

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Only one of notificationListener and notificationService is filled, chosen by
	 * notificationListenerActive in onFinishInflate.
	 */
	private NotificationListenerServiceImp notificationListener;
	private boolean notificationListenerActive;
	/**
	 * Null until the bound service connects and again after detach; unlockScreen wraps its sound
	 * call in try for that case.
	 */
	KeyguardService keyguardService;
	/**
	 * A row index set by a tap or swipe and read later by openSelectedNotification, possibly after
	 * PIN entry. A list change in between shifts which item it opens.
	 */
	int selectedNotification;

	private LiveView liveView;

	private SlideText slideText;

	private SlideTextAnimator slideTextAnimator;

	private AudioManager audioManager;
	private PowerManager powerManager;
	private boolean lockedOut;
	/**
	 * Delay in milliseconds for the auto-lock post; 0 or less turns scheduleLock into a no-op.
	 */
	private int autoLockDelay;
	private boolean useSystemStatusBar;
	boolean blurEnabled = false;
	/**
	 * Once true, fadeView returns at once, so the wallpaper stays at the alpha it was last given.
	 */
	private boolean wallpaperBlurred = false;
	private boolean usePinStyle;
	/**
	 * Read from the same setting as notificationListenerActive. It decides whether a swipe cancels
	 * a notification or opens it.
	 */
	boolean notificationActions;
	boolean compactLayout;

	private boolean glWallpaperEnabled;
	private BlurWallpaperTask blurWallpaperTask;
	private NotificationLoadTask notificationLoadTask;

	private AnimationHelper viewAnimator = new AnimationHelper();

	private Camera camera;

	/**
	 * torchOn tracks the requested torch state. quickToolDragging marks a touch that began over
	 * the panel and is being routed to quickTool.
	 */
	private boolean torchOn, quickToolDragging;

	private SeekBar brightnessBar;

	QuickTool quickTool;
	/**
	 * The largest screen size persisted so far; onSizeChanged writes only larger values.
	 */
	private int storedScreenWidth, storedScreenHeight;

	private LockOverlay.DismissCallback unlockListener;
	private TelephonyManager telephonyManager;
	private int unlockSound;
	private QuickToolStateTask quickToolStateTask;
	/**
	 * Captured before the worker threads start, so each thread reads the value requested by the
	 * latest switch change.
	 */
	private boolean bluetoothRequested, wifiRequested;

	DevicePolicyManager devicePolicyManager;
	/**
	 * Set in onSizeChanged and 0 before the first layout; the wallpaper drawable and the panel hit
	 * test both rely on them.
	 */
	private int screenHeight, screenWidth;
	private FrameLayout backgroundLayout;
	View wallpaperView;
	private Bitmap wallpaperBitmap, blurredBitmap;
	/**
	 * Index 1 is always the quick page; indices 0 and 2 hold the transparent and PIN pages in an
	 * order set by the layout mode.
	 */
	List<View> pages = new ArrayList<View>();
	/**
	 * Modes 0 and 1 create panelPager and the others create viewPager; the other field stays null,
	 * which is why every page move checks both.
	 */
	PageHost panelPager;
	ViewPagerHost viewPager;

	private ImageView cameraButton;

	boolean passwordEnabled;

	/**
	 * Set by the first unlock triggered from a scroll, so repeated scroll callbacks do not unlock
	 * again.
	 */
	private boolean unlockRequested;

	/**
	 * Starts on the quick page, matching setCurrentItem(1) in onFinishInflate.
	 */
	int currentPage = 1;

	/**
	 * These are static, so every instance shares them and each inflate rewrites them for its
	 * layout mode.
	 */
	public static int passwordPageIndex = 2;
	private static int transparentPageIndex = 0;

	LockOverlay lockScreenView;
	private Vibrator vibrator;

	private boolean unlockSoundEnabled;

	private NotificationService notificationService;
	/**
	 * Cleared and set to null on detach; the adapter and the receiver paths check for null.
	 */
	ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	NotificationAdapter notificationAdapter;

	public static boolean wallpaperStyle = false;

	/**
	 * Used as both the key and the value of the emergency extra.
	 */
	public static String extraEmergency = "extra_eme";

	/**
	 * Bound to the thread that constructs the view, so every post through it runs there.
	 */
	Handler handler = new Handler();
	/**
	 * Default before onFinishInflate sets 0.3 or 0.6 from the blur and compact settings.
	 */
	private float maxDim = 0.6f;
	private AlphaFadeRunnable fadeRunnable = new AlphaFadeRunnable();
	/**
	 * The slide style, 0 to 3. It picks the page order (0/2 versus 1/3) and the pager type (0/1
	 * versus 2/3).
	 */
	private int pageLayoutMode = 0;
	FrameLayout widgetContainer = null;
	private AppWidgetHostView widgetView = null;
	/**
	 * When true, detaching unlocks the notification service again.
	 */
	private boolean restoreNotifications = true;
	public boolean hideNotificationDetails;

	/**
	 * True while the quick-tool panel is fully open. dispatchTouchEvent then skips its own panel
	 * routing, and fadeView does nothing.
	 */
	boolean slideCompleted = false;

	public final void setUnlockListener(LockOverlay.DismissCallback unlock) {

		this.unlockListener = unlock;

	}

	/**
	 * The torch is switched to the opposite of torchOn before the flag flips. Synchronization on
	 * the view makes the threads of two quick taps toggle one after another.
	 */
	synchronized private void toggleFlash() {
		setTorch(!torchOn);
		torchOn = !torchOn;
	}

	/**
	 * Turned false by a page scroll and true again when the panel offset returns to 0. Only while
	 * it is true does the panel slide fade the wallpaper.
	 */
	boolean quickToolReady = true;
	Context context;

	/**
	 * Set first in onDetachedFromWindow; the toggle and flash threads check it so that work
	 * started late is skipped.
	 */
	private boolean detached = false;

	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public LockManagerView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Builds everything from settings. The status bar, the pages and pager, the slide text, the
	 * camera button, the notification source and list, and the wallpaper path (static with blur,
	 * or GL) are set up here, followed by the quick tools. The view must be inflated before
	 * onAttachedToWindow, which relies on the fields set here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		notificationActions = LockSettings.useNotificationListener();
		hideNotificationDetails = LockSettings.getBoolean(context,
				"ky_hide_noty", false);
		LockSettings.getBoolean(context,
				"key_cam_security", true);

		compactLayout = LockSettings.isCompactLayout(context);
		glWallpaperEnabled = LockSettings.isGlWallpaperEnabled(context);
		storedScreenWidth = LockSettings.getStoredScreenWidth(context);
		storedScreenHeight = LockSettings.getStoredScreenHeight(context);

		useSystemStatusBar = LockSettings
				.getBoolean(context, "key_use_system_status_bar", false);
		// With the system status bar in use, the view's own bar is hidden.
		if (useSystemStatusBar) {
			findViewById(R.id.staus_bar).setVisibility(GONE);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			LockSettings.applySystemStatusBar(this, useSystemStatusBar);
		}
		notificationListenerActive = LockSettings.useNotificationListener();
		// Any nonzero security mode counts as a password; mode 1 additionally selects the PIN
		// style further down.
		passwordEnabled = LockSettings.getSecurityMode(context) != 0;
		if (LockSettings.isVibrationEnabled(context)) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		unlockSound = LockSettings.getUnlockSound(context);

		// A stored sound value above 0 turns the unlock sound on.
		unlockSoundEnabled = unlockSound > 0;
		View quickPage = View.inflate(context,
				R.layout.quick_time_screen, null);
		View passwordPage = View.inflate(context,
				R.layout.pin_password_verify, null);
		View transparentPage = View.inflate(context,
				R.layout.transparent, null);
		// When a widget provider is set and the setting allows it, tapping the empty area of the
		// quick page shows or hides the widget container.
		if (!("".equals(LockSettings.getWidgetProvider(context)))) {
			if (LockSettings
					.getBoolean(context,
							"key_hide_widget_click",
							true)) {
				quickPage.findViewById(R.id.empty).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public final void onClick(View v) {
								widgetContainer.setVisibility(widgetContainer
										.getVisibility() == View.VISIBLE
										? View.GONE
										: View.VISIBLE);
							}
						});
			}
		}
		cameraButton = (ImageView) quickPage
				.findViewById(R.id.camera);
		widgetContainer = (FrameLayout) quickPage.findViewById(R.id.widgets_here);
		pageLayoutMode = LockSettings.getSlideStyle(context);
		switch (pageLayoutMode) {
		case 0:
			// Pages from left to right: transparent, quick tools, PIN verify
		case 2:
			// The indices are assigned before the adds that use them. Each add targets the current
			// list size, so in either order the list simply grows 0, 1, 2.
			passwordPageIndex = 2;
			transparentPageIndex = 0;
			pages.add(transparentPageIndex, transparentPage);
			pages.add(1, quickPage);
			pages.add(passwordPageIndex, passwordPage);
			break;
		case 1:
			// Pages from left to right: PIN verify, quick tools, transparent
		case 3:
			passwordPageIndex = 0;
			transparentPageIndex = 2;
			pages.add(passwordPageIndex, passwordPage);
			pages.add(1, quickPage);
			pages.add(transparentPageIndex, transparentPage);
			break;
		}

		LinearLayout llPager = (LinearLayout) findViewById(R.id.viewpagerLayout);

		// Modes 0 and 1 use the PageHost and modes 2 and 3 the ViewPagerHost. Both start on the
		// quick page at index 1.
		if (pageLayoutMode <= 1) {
			panelPager = new PageHost(context);
			llPager.addView(panelPager);
			panelPager.setAdapter(new PanelPagerAdapter());
			panelPager.setCurrentItem(1);
			panelPager.setOnPageChangeListener(new PagerScrollListener());
		} else {
			viewPager = new ViewPagerHost(context);
			llPager.addView(viewPager);
			viewPager.setAdapter(new ViewPagerAdapter());
			viewPager.setCurrentItem(1);
			viewPager.setOnPageChangeListener(new PageChangeListener());
		}

		// Without a password the PIN page stays invisible, and onPageSelected bounces back from
		// it.
		if (!passwordEnabled) {
			passwordPage.setVisibility(View.INVISIBLE);
		}
		((PasswordView) passwordPage
				.findViewById(R.id.ios7_pin_password)).setLockManager(this);

		SwipeListView lv = (SwipeListView) quickPage
				.findViewById(R.id.list);
		int lockTextResId = LockSettings.getDefaultLockTextRes(context);
		String lockText = LockSettings.getString(context,
				"key_lock_text", getResources()
						.getString(lockTextResId));

		slideText = (SlideText) quickPage.findViewById(R.id.slide_text);
		// The slide text is animated only when its display setting is on; otherwise it stays
		// invisible.
		if (LockSettings.getBoolean(context,
				"key_unlock_text_display", true)) {
			slideTextAnimator = new SlideTextAnimator();
			LockSettings.applyTextSize(
					context,
					slideText,
					"key_unlock_text_new_size",
					TypedValue.COMPLEX_UNIT_SP);
			slideText.setText(lockText);
			FontHelper.applyFont(context, "key_lock_text_font", slideText, false);
			slideText.setTextColor(LockSettings.getInt(context,
					"key_unlock_text_color", Color.GRAY));
			slideText.startSliding();
		} else {
			slideText.setVisibility(View.INVISIBLE);
		}

		cameraButton.setVisibility(LockSettings.getBoolean(context,
				"key_enable_camera", true) ? View.VISIBLE
				: View.INVISIBLE);
		if (cameraButton.getVisibility() == View.VISIBLE)
			cameraButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String packageName = null;
					// With a password, the camera needs either the PIN page with a pending camera,
					// the text activity, or a launch that the keyguard service allows.
					if (passwordEnabled) {
						if (notificationActions) {
							// With the compact layout below Oreo, the text activity opens in
							// non-emergency mode. Otherwise a camera launch is queued on the PIN
							// view and the pager moves to the PIN page.
							if (compactLayout && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
								openTextActivity(false);
							} else {
								((PasswordView) pages.get(
										passwordPageIndex)
												.findViewById(
														R.id.ios7_pin_password))
																.setPendingCamera(true);
								if (panelPager != null) {
									panelPager.setCurrentItem(passwordPageIndex);
								} else {
									if (viewPager != null) {
										viewPager.setCurrentItem(passwordPageIndex);
									}
								}
							}
						} else {
							// Without notification actions, the first resolved camera activity's
							// package is registered with the keyguard service and the monitor is
							// restarted. The camera then launches and the overlay is hidden
							// without an unlock.
							final Intent cameraIntent = new Intent(
									MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
							PackageManager mPackageManager = context.getPackageManager();
							List<ResolveInfo> activities = mPackageManager
									.queryIntentActivities(cameraIntent, 0);
							if (activities != null && activities.size() > 0) {
								packageName = activities.get(0).activityInfo.packageName;
								if (keyguardService != null) {
									keyguardService.addForegroundApp(packageName);
								}

							}
							if (packageName != null && keyguardService != null) {
								keyguardService.restartMonitor();
							}

							launchCamera(packageName);
							lockScreenView.setVisibility(View.GONE);
						}
					} else {
						// Without a password, the default camera launches and the screen unlocks.
						launchCamera(null);
						unlockScreen();
					}
				}
			});

		SharedPreferences prefs = LockSettings.getPreferences(context);

		// The clock view is hidden only when both the clock and the date display are off.
		if (!prefs.getBoolean("key_clock_display", true)
				&& !prefs
						.getBoolean("key_date_display", true)) {
			quickPage.findViewById(R.id.digital_clock).setVisibility(
					View.INVISIBLE);
		}

		// The listener path copies notifications on a worker task. The service path copies them at
		// once, clears the service's store and cancels the system notifications, then registers
		// for new ones and marks the service locked. Detach reverses the locked flag.
		if (notificationListenerActive) {
			notificationListener = NotificationListenerServiceImp.getInstance();
			if (notificationListener != null) {
				notificationLoadTask = new NotificationLoadTask();
				notificationLoadTask.execute();
			}
		} else {
			notificationService = NotificationService.getInstance();
			if (notificationService != null) {
				notifications.addAll(notificationService.getNotifications());
				notificationService.clearNotifications();
				notificationService.cancelSystemNotifications();
				notificationService.setCallback(this);
				notificationService.setLocked(true);
			}
		}

		liveView = (LiveView) findViewById(R.id.liveView);

		notificationAdapter = new NotificationAdapter(
				context);
		lv.setAdapter(notificationAdapter);
		// With notification actions, a swipe cancels the notification through the listener and
		// removes its row. Otherwise a swipe acts like a tap: it queues the notification for after
		// PIN entry, or opens it at once without a password.
		lv.setOnSwipeListener(new SwipeListView.OnSwipeListener() {
			@Override
			public void onSwipe(int position) {
				try {
					selectedNotification = position;
					if (notificationActions) {
						if (NotificationListenerServiceImp.getInstance() != null) {
							// A row that stands for several stacked notifications carries all
							// their keys. With 3 keys, all 3 go to cancelNotifications, while a
							// single key goes to cancelNotification.
							int actionCount = notifications.get(selectedNotification).keys.size();
							String packageName = notifications.get(selectedNotification).packageName;
							if (actionCount > 1)
								NotificationListenerServiceImp.getInstance().cancelNotifications(
										notifications.get(selectedNotification).keys
												.toArray(new String[actionCount]),
										packageName);
							else
								NotificationListenerServiceImp.getInstance().cancelNotification(
										notifications.get(selectedNotification).key);
							notifications.remove(selectedNotification);
							notificationAdapter.notifyDataSetChanged();
						}
					} else {

						if (passwordEnabled) {
							((PasswordView) pages.get(passwordPageIndex)
									.findViewById(R.id.ios7_pin_password))
											.setPendingNotification(true);
							if (panelPager != null) {
								panelPager.setCurrentItem(passwordPageIndex);
							} else {
								if (viewPager != null) {
									viewPager.setCurrentItem(passwordPageIndex);
								}
							}
						} else {
							openSelectedNotification();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		if (compactLayout) {
			lv.setSelector(R.drawable.half_bg);
		}
		lv.setOnItemClickListener(this);

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		
        devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        new ComponentName(context, LockDeviceAdminReceiver.class);
		lockedOut = false;
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		autoLockDelay = LockSettings.getLockDelay(context);
		String filesPath = "/data/data/" + context.getPackageName()
				+ "/lib/libstudio.so";
		new File(filesPath).exists();

		blurEnabled = LockSettings.getBoolean(context,
				"key_blur_effect", true);

		// Blur without the compact layout dims less: an alpha byte of 76 at 0.3 instead of 153 at
		// 0.6.
		maxDim = blurEnabled && !compactLayout ? 0.3f : 0.6f;
		fadeRunnable.maxAlpha = maxDim;

		usePinStyle = LockSettings.getSecurityMode(context) == 1;
		backgroundLayout = (FrameLayout) findViewById(R.id.background);

		// The static wallpaper is used when GL is off and at least one of these holds: the layout
		// is not compact, the wake setting is off (its default is on from KitKat), or the SDK is
		// below ICS. For example, compact with wake on at API 28 and GL off takes the GL branch.
		if (!glWallpaperEnabled
				&& (!compactLayout
						|| !LockSettings.getBoolean(context, "key_enable_wake",
								android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						|| android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			findViewById(R.id.myview).setVisibility(View.GONE);
			loadWallpaper();
			if (blurEnabled) {
				wallpaperView = findViewById(R.id.wallpaper);
				// The wallpaper view starts fully transparent; the blur task and fadeView raise
				// its alpha later.
				ViewHelper.setAlpha(wallpaperView, 0);
				blurWallpaperTask = new BlurWallpaperTask();
				blurWallpaperTask.execute();
			}
		} else {
			LinearLayout surfaceLayout = (LinearLayout) findViewById(R.id.myview);
			LockGlView surfaceView = new LockGlView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				surfaceView.setPreserveEGLContextOnPause(true);
			// glSurface is set before loadWallpaper runs, so loadWallpaper sees it and decodes at
			// 1/4 size.
			glSurface = surfaceView;
			surfaceLayout.addView(surfaceView,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			glSurface.setLockView(LockManagerView.this);
			glSurface.clearPendingTouch(false);
			// On the GL path a wallpaper bitmap is decoded only when animations are enabled.
			if (LockSettings.isAnimationEnabled())
				loadWallpaper();
		}

		quickPage
				.findViewById(R.id.tool_box_main).setBackgroundColor(
						0x5AFFFFFF);
		quickPage
				.findViewById(R.id.quick_flash).setOnClickListener(this);
		quickPage.findViewById(R.id.quick_calculator)
				.setOnClickListener(this);
		quickPage.findViewById(R.id.quick_clock).setOnClickListener(this);
		((Switcher) quickPage
				.findViewById(R.id.tool_wifi)).setOnSwitchListener(this);
		((Switcher) quickPage
				.findViewById(R.id.quick_bluetooth)).setOnSwitchListener(this);
		((Switcher) quickPage
				.findViewById(R.id.quick_orientation)).setOnSwitchListener(this);
		((Switcher) quickPage
				.findViewById(R.id.quick_mute)).setOnSwitchListener(this);
		quickPage.findViewById(R.id.quick_calender)
				.setOnClickListener(this);

		brightnessBar = (SeekBar) quickPage
				.findViewById(R.id.seekbar_brightness);

		// The bar's range, 0 to 255, matches the brightness read by QuickToolStateTask and passed
		// to the overlay.
		brightnessBar.setMax(255);
		brightnessBar.setOnSeekBarChangeListener(this);

		quickTool = (QuickTool) quickPage
				.findViewById(R.id.sliding_layout);
		quickTool.setPanelSlideListener(new QuickTool.PanelSlideListener() {
			@Override
			public void onPanelSlide(float slideOffset) {
				// The list and the slide text fade out as the panel opens, at alpha 1 − offset, so
				// an offset of 0.25 leaves them at 0.75.
				ViewHelper
						.setAlpha(
								LockManagerView.this.findViewById(R.id.list),
								1 - slideOffset);
				ViewHelper
						.setAlpha(
								LockManagerView.this
										.findViewById(R.id.slide_text),
								1 - slideOffset);

				if (slideOffset >= 1) {
					slideCompleted = true;
				} else {
					slideCompleted = false;
				}

				if (quickTool.getSlideOffset() <= 0) {
					quickToolReady = true;
				}
				// The wallpaper fade follows the panel only on the quick page and only after the
				// panel has come back to 0 since the last page scroll.
				if (currentPage == 1 && quickToolReady) {
					if (glSurface != null && blurEnabled
							&& glSurface instanceof LockGlView) {
						((LockGlView) glSurface)
								.setWaveStrength(slideOffset);
						updateLiveAlpha(slideOffset);
					}
					fadeView(wallpaperView, slideOffset, false);

				}
			}

			@Override
			public void onPanelStateChanged(QuickTool.PanelState panelState) {
				// The camera icon is hidden while the panel is dragged and shown again once it
				// collapses.
				if (QuickTool.PanelState.DRAGGING == panelState) {
					LockManagerView.this.findViewById(R.id.quick_camera)
							.setVisibility(View.INVISIBLE);
				} else if (QuickTool.PanelState.COLLAPSED == panelState) {

					LockManagerView.this.findViewById(R.id.quick_camera)
							.setVisibility(View.VISIBLE);
				}
			}
		});

		quickTool
				.setPanelClickListener(new OnClickListener() {

					@Override
					public final void onClick(View view) {
						quickTool.setPanelState(QuickTool.PanelState.COLLAPSED);
					}
				});

		quickToolStateTask = new QuickToolStateTask();
		quickToolStateTask.execute();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}

	private void applyWallpaperStyle(boolean applyStyle) {
		// Only with a GL surface and the GL setting on. Setting the style to true is skipped while
		// the keyguard is in restricted input mode; setting it to false is always stored.
		if (glSurface != null && LockSettings.isGlWallpaperEnabled(context)) {
			try {
				if (!applyStyle || !((KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE))
								.inKeyguardRestrictedInputMode()) {
					wallpaperStyle = applyStyle;
					LockSettings.putBoolean(context, "key_is_wpaper_style", applyStyle);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		// The filter names screen on and off at system-high priority. The poller starts here, and
		// a StatePollerThread can be started only once.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		statePoller.start();
		context.registerReceiver(screenReceiver, filter);
		try {
			// Binding with BIND_AUTO_CREATE creates the service if needed; keyguardService is
			// filled only when onServiceConnected runs.
			context.bindService(new Intent(context, KeyguardService.class),
					keyguardConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyWallpaperStyle(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// detached is set first, so worker threads already started skip their toggles. Posted
		// runnables are removed and the poller is released before the bitmaps and the receiver go
		// away.
		detached = true;
		applyWallpaperStyle(false);
		try {
			handler.removeCallbacks(fadeRunnable);
			handler.removeCallbacks(lockRunnable);
			handler.removeCallbacks(flashToggler);
			statePoller.shutdown();
			unlockListener = null;

			if (slideTextAnimator != null) {
				slideTextAnimator.release();
			}

			try {
				if (notificationLoadTask != null) {
					// Cancelling keeps the load task's onPostExecute from adding to the list that
					// is set to null below.
					notificationLoadTask.cancel(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (notificationListener != null) {
				notificationListener
						.setCallback(null);
			}
			fadeRunnable.cancelled = true;
			if (notificationService != null) {

				notificationService
						.setCallback(null);
				// The service is unlocked again and dropped, pairing with setLocked(true) in
				// onFinishInflate.
				if (restoreNotifications) {
					notificationService.setLocked(false);
				}
				notificationService = null;
			}
			if (wallpaperBitmap != null) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}

			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}

			widgetContainer.removeAllViews();
			context.unregisterReceiver(screenReceiver);
			context.unbindService(keyguardConnection);
			notifications.clear();
			notifications = null;
			keyguardService = null;
			// A cancelled blur task does not run onPostExecute, so it cannot install the blurred
			// bitmap recycled above.
			if (null != blurWallpaperTask
					&& blurWallpaperTask.getStatus() != AsyncTask.Status.FINISHED) {
				blurWallpaperTask.cancel(true);
			}
			if (null != quickToolStateTask
					&& quickToolStateTask.getStatus() != AsyncTask.Status.FINISHED) {
				quickToolStateTask.cancel(true);
			}

			if (glSurface != null) {
				glSurface.setLockView(null);
			}
			// The camera held by the torch is released so other apps can open it.
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			boolean intercepted = false;
			// The GL surface receives every touch except while the PIN page is current.
			if (glSurface != null && currentPage != passwordPageIndex) {
				glSurface.dispatchTouch(event);
			}
			// Panel routing is skipped on the PIN page, when the camera button is hidden, or when
			// the panel is fully open.
			if (!((panelPager != null && panelPager.getCurrentItem() == passwordPageIndex)
					|| cameraButton.getVisibility() == View.INVISIBLE
							|| slideCompleted
							|| (viewPager != null && viewPager.getCurrentItem() == passwordPageIndex)
							|| cameraButton.getVisibility() == View.INVISIBLE)) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if ((pageLayoutMode == 0 || pageLayoutMode == 1)
							&& panelPager != null
							&& panelPager.getCurrentItem() == 1) {
						// A touch counts as a panel drag when it starts below the panel's top
						// edge. With a 1920 px view and a 300 px panel, that means y > 1620.
						if (event.getY() > (screenHeight - quickTool.getPanelHeight())) {
							quickToolDragging = true;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The final up or cancel is still passed to quickTool before routing ends, so
					// the panel sees a complete gesture.
					if (quickToolDragging) {
						quickToolDragging = false;
						intercepted = quickTool.dispatchTouchEvent(event);
						break;
					}
					quickToolDragging = false;
				}
				if (quickToolDragging) {
					intercepted = quickTool.dispatchTouchEvent(event);
				}
			}
			// A touch consumed by the panel is not passed on, so the pager does not also scroll.
			if (intercepted) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public final void openTextActivity(boolean isEmergency) {
		// TextActivityOreo is used from Oreo on. NEW_TASK is required because the start comes from
		// a view's context rather than an activity.
		Intent i = new Intent(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? TextActivityOreo.class
				: TextActivity.class);
		if (isEmergency) {
			i.putExtra(extraEmergency, extraEmergency);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(i);

	}

	public final void setLockView(LockOverlay overlay) {
		lockScreenView = overlay;
	}

	/**
	 * Gives feedback (a 30 ms vibration, and the sound unless the ringer is silent), then tells
	 * the dismiss listener. It then hides the overlay at once, or animates its content out for 500
	 * ms in one of ten styles and hides it when the animation ends. Exceptions are printed and
	 * swallowed, so a failed step leaves the overlay as it was.
	 */
	public final void unlockScreen() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(30);
			}
			if (unlockSoundEnabled) {
				int ringerMode = audioManager.getRingerMode();
				// Vibrate mode still plays the sound; only silent mode skips it.
				if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
					try {
						keyguardService.playSound(unlockSound);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (unlockListener != null) {
				unlockListener.onDismiss();
			}
			if (lockScreenView != null) {
				int animationType = 0;

				if (LockSettings.isAnimationEnabled()) {
					if (glSurface != null) {
						glSurface.hide(View.GONE);
					}
					animationType = LockSettings.getUnlockAnimationStyle(context);
				}
				// Type 0, or animations turned off, hides the overlay at once.
				if (animationType > 0) {
					// With a password, the wallpaper view is removed before the content animates
					// out.
					if (passwordEnabled) {
						if (wallpaperView != null)
							wallpaperView.setVisibility(View.GONE);
					}
					if (panelPager != null) {
						panelPager.setVisibility(View.INVISIBLE);
					} else {
						if (viewPager != null) {
							viewPager.setVisibility(View.INVISIBLE);
						}
					}
					final AnimationHelper anim = new AnimationHelper();
					anim.setListener(new AnimationHelper.Listener() {
						@Override
						public void onAnimationEnd() {
							// The hide is posted to the handler, so it runs on the handler's
							// thread after the animation callback returns.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (lockScreenView != null) {
										lockScreenView.hide();
										lockScreenView = null;
									}
								}
							});
						}
					});
					// The overlay's callback is cleared before the animation starts.
					lockScreenView.clearCallback();
					View view = lockScreenView.getContentView();
					switch (animationType) {
					case 1:
						anim.animateOut(view, 500L, 0L);
						break;
					case 2:
						anim.animateOutScaled(view, 500L, 0L);
						break;
					case 3:
						anim.animateOutDropping(view);
						break;
					case 4:
						anim.animateOutSliding(view, 500L, 0);
						break;
					case 5:
						anim.animateOutSliding(view, 500L, 1);
						break;
					case 6:
						anim.animateOutFlipping(view, 500L, 0);
						break;
					case 7:
						anim.animateOutFlipping(view, 500L, 1);
						break;
					case 8:
						anim.animateOutRotating(view, 500L, 0);
						break;
					case 9:
						anim.animateOutRotating(view, 500L, 1);
						break;
					case 10:
						anim.animateOutShrinking(view);
						break;
					default:
						// Types above 10 fall back to the basic 500 ms animateOut.
						anim.animateOut(lockScreenView.getContentView(), 500L, 0L);
					}

				} else {
					lockScreenView.hide();
					lockScreenView = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The live view's alpha moves opposite to the wallpaper, so a wallpaper alpha of 0.3 gives the
	 * live view 0.7. Nothing changes unless the live view is active and a GL surface exists.
	 */
	private void updateLiveAlpha(float wallpaperAlpha) {
		if (liveView.isActive() && glSurface != null) {
			ViewHelper.setAlpha(
					findViewById(R.id.liveView),
					1 - (wallpaperAlpha));
		}
	}

	public final void openSelectedNotification() {
		try {
			// The notification's intent fires first, then the notification is cancelled when
			// actions are on. unlockScreen runs even when either step throws.
			notifications.get(selectedNotification).contentIntent.send();
			if (notificationActions) {
				if (NotificationListenerServiceImp.getInstance() != null) {
					NotificationListenerServiceImp.getInstance().cancelNotification(
							notifications.get(selectedNotification).key);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		unlockScreen();
	}

	public final void launchCamera(String packageName) {
		try {
			final Intent cameraIntent = new Intent(
					MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// A null package lets the system pick the camera; a given package restricts the intent
			// to that app.
			if (packageName != null)
				cameraIntent.setPackage(packageName);
			context.startActivity(cameraIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadWallpaper() {
		// The order of preference is the cropped gallery image, then the uncropped gallery image,
		// then a bundled wallpaper picked by index. An index outside the array throws, and that
		// exception is caught, leaving the background unchanged.
		int wallpaperId = LockSettings.getInt(context,
				"key_set_wallpaper", 0);
		String galleryWallpaper = LockSettings.getString(context,
				"key_gallery_wallpaper_crop", "");
		if ("".equals(galleryWallpaper)) {
			galleryWallpaper = LockSettings.getString(context,
					"key_gallery_wallpaper", "");
			"".equals(galleryWallpaper);
		}
		WallpaperDrawable wd = null;
		InputStream wallpaperStream = null;
		try {
			if (!"".equals(galleryWallpaper)) {
				// A bounds-only pass reads the image size so a sample size can be chosen before
				// the real decode. The first stream is consumed by that pass, so a second stream
				// opens for the decode.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream boundsStream = new FileInputStream(
						galleryWallpaper);
				BitmapFactory.decodeStream(boundsStream, null, options);
				boundsStream.close();
				int width = LockSettings.getScreenWidth(context);
				int height = LockSettings.getScreenHeight(context);
				// On the GL path, decoding at 1/4 size is always used; otherwise the sample size
				// comes from the screen size.
				if (this.glSurface != null) {
					options.inSampleSize = 4;
				} else {
					options.inSampleSize = LockSettings.calculateInSampleSize(options, width,
							height);
				}
				options.inJustDecodeBounds = false;
				FileInputStream imageStream = new FileInputStream(
						galleryWallpaper);
				// Closed in finally as well, should decoding throw.
				wallpaperStream = imageStream;
				wallpaperBitmap = BitmapFactory.decodeStream(imageStream, null,
						options);
				imageStream.close();
				// An image still larger than the screen in either dimension after sampling is
				// scaled down to the screen size.
				if (wallpaperBitmap != null
						&& (wallpaperBitmap.getWidth() > width || wallpaperBitmap.getHeight() > height)) {
					wallpaperBitmap = LockSettings.scaleBitmap(
							wallpaperBitmap,
							LockSettings.getScreenWidth(context),
									LockSettings.getScreenHeight(context));
				}
				wd = new WallpaperDrawable(
						wallpaperBitmap, context);

			} else {
				wallpaperStream = getResources()
						.openRawResource(
								IosWallpaper.WALLPAPER_IDS[wallpaperId]);
				if (this.glSurface != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 4;
					wallpaperBitmap = BitmapFactory.decodeStream(
							wallpaperStream, null, options);
				} else {
					wallpaperBitmap = BitmapFactory.decodeStream(wallpaperStream);
				}
				wd = new WallpaperDrawable(
						wallpaperBitmap, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wallpaperStream != null) {
				try {
					wallpaperStream.close();
				} catch (Exception e) {
				}
			}
		}
		// When decoding failed, no drawable is built and the current background stays.
		if (wd != null) {

			backgroundLayout.setBackgroundDrawable(wd);

		}

	}

	/**
	 * Sets the wallpaper alpha, but only once a blurred bitmap exists, before the wallpaper is
	 * marked blurred, and while the panel is not fully open. On the GL path wallpaperView is null,
	 * so every call does nothing.
	 */
	final void fadeView(View view, float wallpaperAlpha, boolean firstTime) {
		if (view != null && blurredBitmap != null && !wallpaperBlurred && !slideCompleted) {
			// With the compact layout, the first call animates the view in (alpha above 0) or out
			// over 500 ms. Later calls make a GONE view visible again and then set the alpha
			// directly.
			if (compactLayout) {
				if (firstTime) {
					if (wallpaperAlpha > 0) {
						ViewHelper.setAlpha(view, 1f);

						viewAnimator.animateIn(view, 500, 0);

					} else {
						viewAnimator.animateOut(view, 500, 0);

					}
				} else {
					if (view.getVisibility() == View.GONE) {
						view.setVisibility(View.VISIBLE);
					}
					ViewHelper.setAlpha(view, wallpaperAlpha);
				}
			} else {

				ViewHelper.setAlpha(view, wallpaperAlpha);

			}

		}

	}

	@Override
	public final void onNotification(final NotificationItem next) {

		try {
			// Without notification actions, every item is appended, with no duplicate check.
			if (!notificationActions) {
				notificationAdapter.addOrUpdateNotification(next, true);
				return;
			}
			if ("".equals(next.key)) {
				return;
			}
			boolean notify = true;
			// The first row with the same package or key decides. When both texts exist and
			// differ, that row's count goes up by one; when the text is the same or missing, the
			// item is dropped. For example, two messages with different text from one package show
			// one row with "+1".
			for (NotificationItem item : notifications) {

				if (next.packageName.equals(item.packageName) || next.key.equals(item.key)) {
					if (next.text != null && item.text != null) {
						if (!next.text.equals(item.text)) {
							this.notificationAdapter.addOrUpdateNotification(
									next, false);
							notify = false;
							break;
						}
					}
					notify = false;
					break;
				}

			}
			// An item with no matching row is appended as a new row.
			if (notify) {
				this.notificationAdapter.addOrUpdateNotification(next, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A tap opens the notification when there is no password. With a password, the
			// notification is queued for after PIN entry and the pager moves to the PIN page.
			selectedNotification = position;

			if (passwordEnabled) {
				((PasswordView) pages.get(passwordPageIndex)
						.findViewById(R.id.ios7_pin_password))
								.setPendingNotification(true);
				if (panelPager != null) {
					panelPager.setCurrentItem(passwordPageIndex);
				} else {
					if (viewPager != null) {
						viewPager.setCurrentItem(passwordPageIndex);
					}
				}
			} else {
				openSelectedNotification();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
		super.onSizeChanged(w, h, oldWidth, oldHeight);
		// The measured size feeds WallpaperDrawable and the panel hit test. A width or height
		// larger than the stored one is persisted: a stored 1080 and a measured 1200 writes 1200,
		// while an equal size writes nothing.
		screenWidth = w;
		screenHeight = h;
		if (screenWidth > storedScreenWidth) {
			LockSettings.putInt(context, "key_scr_width",
					screenWidth);
		}
		if (screenHeight > storedScreenHeight) {
			LockSettings.putInt(context, "key_scr_height",
					screenHeight);
		}

	}

	/**
	 * true pauses the surface and false resumes it; screen-off passes true.
	 */
	public final void setGlVisible(boolean active) {
		if (glSurface != null) {
			if (active) {
				glSurface.pause();

			} else {
				glSurface.resume();
			}
		}
	}

	// Auto-lock scheduling is never requested on screen-on.
	private boolean shouldScheduleLock() {
		return false;
	}

	/**
	 * Any earlier pending lock is removed first, so only the latest delay counts.
	 */
	private void scheduleLock() {
		if (autoLockDelay > 0) {
			handler.removeCallbacks(lockRunnable);
			handler.postDelayed(lockRunnable, autoLockDelay);
		}
	}

	/**
	 * Non-null only on the GL branch of onFinishInflate; dispatchTouchEvent, the fades and
	 * unlockScreen all check it.
	 */
	LockScreenView glSurface = null;

	private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
	private ServiceConnection keyguardConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// On connect, the service's list of allowed foreground apps is cleared. A widget view
			// is then hosted when a widget id is stored and its provider still exists, the music
			// layout is hidden, and the unlock sound is loaded so playSound can use it later.
			if (service instanceof KeyguardService.LocalBinder) {
				keyguardService = ((KeyguardService.LocalBinder) service)
						.getService();
				keyguardService.clearForegroundApps();
				int widgetId = LockSettings.getWidgetId(context);
				if (widgetId != 0) {
					try {
						AppWidgetManager appWidgetManager = AppWidgetManager
								.getInstance(context);
						AppWidgetProviderInfo widgetInfo = appWidgetManager
								.getAppWidgetInfo(widgetId);
						if (widgetInfo != null) {
							widgetView = keyguardService
									.createWidgetView(widgetId);
							int[] cells = LockSettings
									.getWidgetCells(context, widgetInfo);
							if (cells[0] == 3 && cells[1] == 1) {
								cells[0] = 4;
								cells[1] = 1;
							}
							widgetContainer.removeAllViews();

							// The widget fills the container's width and takes its own height.
							widgetContainer
									.addView(
											widgetView,
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				try {
					View quickToolPage = pages.get(1);
					View musicLayout = quickToolPage
							.findViewById(R.id.music_layout);
					musicLayout.setVisibility(View.GONE);
				} catch (Exception e) {

					e.printStackTrace();
				}
				if (LockManagerView.this.unlockSoundEnabled) {
					keyguardService.loadSound(LockSettings
							.getUnlockSound(context));
				}

			}

		}

	};

	private TrackTitleReceiver trackReceiver = new TrackTitleReceiver();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void setTorch(boolean setOn) {
		try {
			// The camera opens lazily on the first torch request.
			if (camera == null) {

				camera = android.hardware.Camera.open();

			}
			android.hardware.Camera.Parameters p = camera.getParameters();
			if (!setOn) {

				p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();
				// Released so the camera app can open it; turning the torch on opens it again.
				camera.release();
				camera = null;
			} else {

				// Torch mode is set, a preview target is attached from Honeycomb on, and the
				// preview is started.
				p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
				if (Platform.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
					camera.setPreviewTexture(new SurfaceTexture(0));
				}
				camera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void launchCalculator() {
		// Scans the installed packages for names containing "calcul" in lower case and tries the
		// launch intents of the first two matches. The screen unlocks whether or not one launched.
		PackageManager pm = context.getPackageManager();
		ArrayList<String> list = new ArrayList<String>();
		try {
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				String name = p.packageName.toString().toLowerCase(
						Locale.US);
				if (name.contains("calcul")) {
					list.add(p.packageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = null;
		if (list.size() > 0) {
			intent = pm.getLaunchIntentForPackage(list.get(0));
		}
		if (intent == null) {
			if (list.size() > 1) {
				intent = pm.getLaunchIntentForPackage(list.get(1));
			}
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		unlockScreen();
	}

	public final void openAlarm() {
		try {
			// A failed start is ignored silently, and the screen still unlocks.
			final Intent i = new Intent(android.provider.AlarmClock.ACTION_SET_ALARM);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
		}
		unlockScreen();
	}

	public final void addCalendarEvent() {
		try {
			final Intent calIntent = new Intent(Intent.ACTION_INSERT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// From ICS on, the insert intent targets calendar events; before that it carries
				// no data.
				calIntent.setData(CalendarContract.Events.CONTENT_URI);
			}
			calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(calIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		unlockScreen();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == null) {
			((AudioManager) null).setStreamVolume(AudioManager.STREAM_MUSIC, progress,
					0);
		} else {
			// Brightness values from 0 to 255 go to the overlay only when one is set.
			if (seekBar == brightnessBar && lockScreenView != null) {
				lockScreenView.setBrightness(progress);
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onSwitch(Switcher switcher, boolean checked) {
		switch (switcher.getId()) {
		case R.id.tool_wifi:
			// Wifi and bluetooth change on their own threads. Each thread reads the field, so it
			// sees the latest requested state.
			wifiRequested = checked;
			new Thread() {
				@Override
				public void run() {
					if (!detached)
						SystemToggles.setWifiEnabled(context, wifiRequested);
				}
			}.start();
			break;
		case R.id.quick_bluetooth:
			bluetoothRequested = checked;
			new Thread() {
				@Override
				public void run() {
					if (!detached)
						SystemToggles.setBluetoothEnabled(bluetoothRequested);
				}
			}.start();
			break;
		case R.id.quick_orientation:
			SystemToggles.setOrientationLocked(context, checked);
			break;
		case R.id.quick_mute:

			try {
				// The ringer switches between vibrate and normal only when it is not silent. The
				// switch is then reset to the real mute state, which undoes a change that did not
				// take effect.
				if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					SystemToggles.setRingerMode(context, checked ? AudioManager.RINGER_MODE_VIBRATE
							: AudioManager.RINGER_MODE_NORMAL);
				}
				switcher.setChecked(SystemToggles.isMuted(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_play:
			String command = "play";
			if (audioManager.isMusicActive()) {
				command = "pause";
				((TextView) null)
						.setText(R.string.music_pause);
			} else {
				((TextView) null)
						.setText(R.string.music_play);
			}
			// The media command goes out through ToolItem.
			ToolItem.sendMediaCommand(context, command);
			break;
		case R.id.music_prev:
			ToolItem.sendMediaCommand(context, "previous");
			((Switcher) null).setChecked(true);
			((TextView) null)
					.setText(R.string.music_play);
			handler.removeCallbacks(clearTrackRunnable);
			handler.postDelayed(clearTrackRunnable, 3000);
			break;
		case R.id.music_next:
			ToolItem.sendMediaCommand(context, "next");
			((Switcher) null).setChecked(true);
			((TextView) null)
					.setText(R.string.music_play);
			handler.removeCallbacks(clearTrackRunnable);
			handler.postDelayed(clearTrackRunnable, 3000);
			break;

		case R.id.quick_flash:
			// The flash toggles on a new thread, so opening the camera happens off the UI thread.
			new Thread() {
				@Override
				public void run() {
					if (!detached)
						toggleFlash();
				}
			}.start();

			break;
		case R.id.quick_clock:
			// With a password, the action is queued on the PIN view, the panel collapses and the
			// pager moves to the PIN page; without one, it runs and unlocks at once. Only one
			// pager exists, so the order in which they are checked does not matter.
			if (passwordEnabled) {
				((PasswordView) pages.get(passwordPageIndex)
						.findViewById(R.id.ios7_pin_password))
								.setPendingAlarm(true);
				quickTool
						.setPanelState(QuickTool.PanelState.COLLAPSED);
				if (viewPager != null) {
					viewPager.setCurrentItem(passwordPageIndex);
				} else {
					if (panelPager != null) {
						panelPager.setCurrentItem(passwordPageIndex);
					}
				}
			} else {

				openAlarm();
			}
			break;
		case R.id.quick_calculator:
			if (passwordEnabled) {
				((PasswordView) pages.get(passwordPageIndex)
						.findViewById(R.id.ios7_pin_password))
								.setPendingCalculator(true);
				quickTool
						.setPanelState(QuickTool.PanelState.COLLAPSED);
				if (viewPager != null) {
					viewPager.setCurrentItem(passwordPageIndex);
				} else {
					if (panelPager != null) {
						panelPager.setCurrentItem(passwordPageIndex);
					}
				}

			} else {
				launchCalculator();
			}
			break;

		case R.id.quick_calender:

			if (passwordEnabled) {
				((PasswordView) pages.get(passwordPageIndex)
						.findViewById(R.id.ios7_pin_password)).setPendingCalendar(true);
				quickTool
						.setPanelState(QuickTool.PanelState.COLLAPSED);
				if (viewPager != null) {
					viewPager.setCurrentItem(passwordPageIndex);
				} else {
					if (panelPager != null) {
						panelPager.setCurrentItem(passwordPageIndex);
					}
				}
			} else {
				addCalendarEvent();
			}
			break;

		}
	}

	/**
	 * Toggles the torch in the same way as toggleFlash; detach removes it from the handler.
	 */
	private Runnable flashToggler = new Runnable() {
		@Override
		public void run() {
			setTorch(!torchOn);
			torchOn = !torchOn;
		}
	};

	private Runnable clearTrackRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};
	private StatePollerThread statePoller = new StatePollerThread();
	/**
	 * Runs the poller's messages on the UI thread: 0 hides the overlay during a call, 1 shows it
	 * again, 2 pauses the GL surface, and 3 starts the slide text and the live view.
	 */
	private Handler stateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (lockScreenView != null) {
						lockScreenView.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (lockScreenView != null) {
						lockScreenView.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if (glSurface != null) {
						glSurface.pause();
					}
					break;
				case 3:

					if (slideTextAnimator != null) {
						slideTextAnimator.start(slideText);
					}
					if (liveView != null) {
						liveView.setActive(true);
					}
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Sleep time of the poller between call-state checks, in milliseconds.
	 */
	private long pollIntervalMs = 500;
	private Runnable lockRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (powerManager.isScreenOn()) {
					// Locks only while the screen is on. lockNow needs this app to be an active
					// device admin, and the resulting exception is caught.
					devicePolicyManager.lockNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Hides the overlay but keeps the reference, unlike the other hide paths.
	 */
	private Runnable clearRunnable = new Runnable() {

		@Override
		public void run() {
			if (lockScreenView != null) {
				lockScreenView.hide();
			}
		}
	};

}
