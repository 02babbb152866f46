/*
 * Runs a sticky background service that puts the lock overlay on screen when the screen turns off
 * or a lock is requested, and hides it while another app is brought forward. onCreate builds the
 * LockOverlay, registers ScreenReceiver for screen, user-present and monitored broadcasts, may
 * obtain an AlarmManager for a repeating broadcast to BootCmdReceiver, and preloads the unlock
 * sound on a worker thread. onStartCommand reads intent extras and actions to decide whether to go
 * foreground and show the overlay. Screen-off posts mLockRunnable on the main Handler after the
 * lock delay, and screen-on cancels it. Watcher threads poll the top package and share the
 * mMonitorDone flag with the receiver, posting overlay changes back to the Handler.
 */
package com.app.free.studio.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.libs.Native;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.stars.lock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class KeyguardService extends Service {

    /**
     * Returned by onBind, so a client bound in the same process can call getService and reach this
     * instance directly.
     */
    public final class LocalBinder extends Binder {
        private KeyguardService mService;

        public LocalBinder() {
            mService = KeyguardService.this;
        }

        public final KeyguardService getService() {
            return mService;
        }
    }

    private PendingIntent mAlarmIntent;

    /**
     * Currently a no-op, but it is called from the lock runnable and both onDestroy paths.
     */
    private void cleanup() {

    }

    /**
     * Runs on the main Handler after screen-off. It sets mMonitorDone first so any running watcher
     * loop ends, shows the overlay only if locking is enabled and no call is active, then cancels
     * the repeating alarm.
     */
    private Runnable mLockRunnable = new Runnable() {
        @Override
        public void run() {
            mMonitorDone = true;
            showOverlayIfIdle(false);
            if (mAlarmManager != null)
                mAlarmManager.cancel(mAlarmIntent);
            cleanup();
        };
    };

    private AppWidgetHost mWidgetHost = null;
    private AppWidgetHostView mWidgetView = null;
    private ScreenReceiver mReceiver;
    private PowerManager mPowerManager;
    private TelephonyManager mTelephony;
    private boolean mStarted = false;
    /**
     * True on API 26 and up, where onCreate already calls startForeground; ensureForeground then
     * does nothing.
     */
    private boolean mUseForeground;
    private boolean mScreenOn = true;
    /**
     * Read from "kek_new_notify". When true, onCreate never obtains an AlarmManager, and
     * onStartCommand wraps ensureForeground in try/catch.
     */
    private boolean mNewNotify;
    private boolean mNeedsOverlayPermission;
    private boolean mUseWidgetOverlay;
    private boolean mLegacyMode;
    private boolean mHasNativeLib;

    private AlarmManager mAlarmManager = null;
    /**
     * onCreate sets this to 60000 before any alarm is armed, so alarms repeat about once a minute.
     */
    private int mAlarmInterval = 10000;

    private int mLockDelay;

    private boolean mRunning = false;
    private int mWidgetId;
    /**
     * Loop-exit flag read by TopAppChangeWatcher and ForegroundAppsWatcher. It is set true by
     * mLockRunnable, by the watchers when they finish and by the receiver before posting
     * ShowOverlayTask, and set false just before a watcher starts.
     */
    boolean mMonitorDone;
    ActivityManager mActivityManager;
    LockOverlay mOverlay;
    /**
     * Packages ForegroundAppsWatcher accepts at the top of the screen; filled by addForegroundApp
     * and emptied by clearForegroundApps.
     */
    ArrayList<String> mForegroundApps = new ArrayList<String>();
    Handler mHandler = new Handler();

    /**
     * Set in onCreate and cleared in onDestroy, so it never points at a destroyed service.
     */
    private static KeyguardService sInstance = null;

    /**
     * Holds the bundled sounds, while mRingPool holds only the custom ring URI, so replacing the
     * custom sound leaves bundled sounds loaded.
     */
    private SoundPool mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    private SoundPool mRingPool;
    private String mRingUri = "";
    private int mRingId = -1;
    /**
     * Slot sound - 1 holds the SoundPool id for bundled sound numbers 1 to 10; -1 marks a slot as
     * not loaded.
     */
    private int[] mSoundIds = new int[10];

    /**
     * True from onCreate until onDestroy; isRunning reads it.
     */
    private static boolean sRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public static KeyguardService getInstance() {
        return sInstance;
    }

    /**
     * Checks are made in order: lock or preview extras, then the recheck extra, then a null
     * intent, then plain intents by action. A null intent is what the system delivers when it
     * restarts a START_STICKY service. For example, an intent holding only "extra_preview" shows
     * the overlay even when locking is disabled and does not go foreground.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Screen state is read only on the first start; after that ScreenReceiver keeps mScreenOn
        // current.
        if (!mStarted) {
            mStarted = true;
            mScreenOn = mPowerManager.isScreenOn();
        }

        if (intent != null && (intent.hasExtra("extra_lock") || intent.hasExtra("extra_preview"))) {
            if (intent.hasExtra("extra_lock")) {
                LockSettings.prepare();
                ensureForeground();
            }
            // A preview passes true, so showOverlayIfIdle ignores the lock-enabled setting, but an
            // active call still blocks it.
            showOverlayIfIdle(intent.hasExtra("extra_preview"));
        } else if (intent != null && intent.hasExtra("extra_rechek_lock")) {
            if (LockSettings.isLockEnabled(this)) {
                LockSettings.prepare();
                ensureForeground();

                // Shows the overlay at once only when the screen is already off; with the screen
                // on, the next SCREEN_OFF handles locking.
                if (!mScreenOn) {
                    showOverlay(this);
                }
            }
        } else if (intent == null) {
            if (LockSettings.isLockEnabled(this)) {
                if (mNewNotify) {
                    try {
                        ensureForeground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!mScreenOn) {
                    showOverlay(this);
                }
            }
        } else if(!mNewNotify) {
            // Only when mNewNotify is false do FOREGROUND and BACKGROUND start or drop the
            // foreground state; any other action re-prepares settings and goes foreground.
            if (FOREGROUND.equals(intent.getAction())) {
                ensureForeground();
            } else if (BACKGROUND.equals(intent.getAction())) {
                stopForeground(true);
            } else {
                LockSettings.prepare();
                ensureForeground();
            }
        } else {
            try {
                ensureForeground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return START_STICKY;
    }

    public static final String FOREGROUND = "com.app.free.studio.FOREGROUND";
    public static final String BACKGROUND = "com.app.free.studio.BACKGROUND";

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        getSystemService(Context.KEYGUARD_SERVICE);

        mOverlay = new LockOverlay(this);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);

        sRunning = true;

        mLegacyMode = LockSettings.isLegacyMode();
        // From API 23 a window drawn over other apps needs the overlay permission, which
        // showOverlay handles.
        mNeedsOverlayPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        mUseForeground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        mNewNotify = LockSettings.getBoolean(this, "kek_new_notify", false);

        mReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Outside legacy mode, each comma-separated entry of LockSettings.monitorActions is also
        // delivered to ScreenReceiver, where it hides the overlay while another app is in front.
        if (!mLegacyMode) {
            try {
                for (String action : LockSettings.monitorActions.split(",")) {
                    filter.addAction(action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        registerReceiver(mReceiver, filter);

        // Starting widget id; createWidgetView compares later requests against it.
        mWidgetId = LockSettings.getInt(this, "key_widget_id", 0);

        // Target of the repeating alarm that ScreenReceiver arms on SCREEN_ON.
        Intent intent = new Intent(getApplicationContext(), BootCmdReceiver.class);
        intent.setAction("com.app.free.studio.lockscreen.lock");

        LockSettings.prepare();
        mAlarmInterval = 60000;

        File file = new File("/data/data/"
                + getPackageName() + "/lib/libstudio.so");
        mHasNativeLib = file.exists();
        // An AlarmManager is obtained only when none of these hold: the native library file exists
        // and the signature does not start with Native.getRealTime(), mNewNotify is set, or the
        // API level is 26 or higher. Otherwise mAlarmManager stays null and all arming and
        // cancelling is skipped. For example, API 25 with no library file and mNewNotify false
        // gets an alarm.
        if ((mHasNativeLib && (!LockSettings.getSignature(this).startsWith(Native.getRealTime())))
                || mNewNotify || Build.VERSION.SDK_INT >= 26) {
        } else {
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
        // From API 31 a PendingIntent must state its mutability.
        mAlarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // In widget-overlay mode, toggleOverlay changes only visibility and leaves the window
        // attached.
        mUseWidgetOverlay = LockSettings.isWidgetOverlay(this);

        getSystemService(NOTIFICATION_SERVICE);

        // On API 26 and up the service goes foreground as soon as it is created.
        if (mUseForeground) {
            startForeground(R.string.app_name, LockSettings.buildNotification(this));
        }

        // Sounds load on a worker thread so onCreate returns at once. A playSound call made before
        // loading finishes finds no usable id and either plays nothing or lands in its catch.
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < mSoundIds.length; i++) {
                        mSoundIds[i] = -1;
                    }
                    int sound = LockSettings.getUnlockSound(KeyguardService.this);
                    // Values above 10 select the custom ringtone instead of a bundled sound
                    if (sound > 10) {
                        mRingUri = LockSettings.getString(KeyguardService.this, "key_ring_uri", "");
                        if (!"".equals(mRingUri)) {
                            mRingPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                            mRingId = mRingPool.load(mRingUri, 1);
                        }
                    } else if (sound > 0) {
                        // For example, sound 3 loads ringResIds[2] into mSoundIds[2].
                        mSoundIds[sound - 1] = mSoundPool.load(KeyguardService.this,
                                LockScreenSettings.ringResIds[sound - 1], 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    @Override
    public void onDestroy() {
        // The static flags are cleared first so getInstance and isRunning report the service as
        // gone even if a later step throws.
        super.onDestroy();
        try {
            sRunning = false;
            sInstance = null;
            mRunning = false;

            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes a pending lock so it cannot run against the destroyed service.
            mHandler.removeCallbacks(mLockRunnable);
            stopForeground(true);
            if (mWidgetHost != null) {
                mWidgetHost.stopListening();
            }
            cleanup();

            if (LockSettings.isLockEnabled(this)) {
                Intent intent = new Intent(FOREGROUND);
                intent.setClass(this, KeyguardService.class);
                // The self-restart with FOREGROUND happens only below API 26, where starting a
                // service from the background is allowed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(intent);
                }
            } else {
                if (mAlarmManager != null)
                    mAlarmManager.cancel(mAlarmIntent);
            }

            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
            releaseSounds();
        } catch (Exception e) {
            e.printStackTrace();
            cleanup();
        }
    }

    /**
     * Pauses, unloads and releases only the custom ring pool. It resets mRingId to -1, leaving the
     * bundled pool as it is.
     */
    private void releaseSounds() {
        if (mRingPool != null) {
            mRingPool.autoPause();
            if (mRingId != -1) {
                mRingPool.unload(mRingId);
            }
            mRingId = -1;
            mRingPool.release();
            mRingPool = null;
        }
    }

    private void ensureForeground() {
        if (!mUseForeground && LockSettings.isLockEnabled(this)) {
            startForeground(R.string.app_name, LockSettings.buildNotification(this));
        }
    }
    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * For sound values above 10, the pool is rebuilt only when the stored "key_ring_uri" differs
     * from mRingUri; the same non-empty URI returns early. For 1 to 10, a slot is loaded only
     * while it holds a negative id. Values of 0 or less do nothing.
     */
    public final void loadSound(int sound) {
        try {
            if (sound > 10) {
                String uri = LockSettings.getString(this, "key_ring_uri", "");
                if (!"".equals(mRingUri) && mRingUri.equals(uri)) {
                    return; // Already loaded
                }
                releaseSounds();
                mRingPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                mRingId = mRingPool.load(uri, 1);
                mRingUri = uri;
            } else if (sound > 0 && mSoundIds[sound - 1] < 0) {
                mSoundIds[sound - 1] = mSoundPool.load(this, LockScreenSettings.ringResIds[sound - 1], 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values above 10 play the custom ring; 1 to 10 play only when the slot holds a positive id. A
     * null mRingPool throws inside the try and is printed.
     */
    public final void playSound(int sound) {
        try {
            if (sound > 10) {
                mRingPool.play(mRingId, 1.0f, 1.0f, 0, 0, 1.0f);
            } else if (sound > 0 && mSoundIds[sound - 1] > 0) {
                mSoundPool.play(mSoundIds[sound - 1], 1.0f, 1.0f, 0, 0, 1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showLockScreen() {
        showOverlay(this);
    }

    /**
     * On API 23 and up, a SecurityException from show opens the system overlay-permission screen
     * for this package. NEW_TASK is needed because the activity is started from a service.
     */
    private void showOverlay(Context context) {
        if (mNeedsOverlayPermission) {
            try {
                mOverlay.show(context);
            } catch (SecurityException e) {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            mOverlay.show(context);
        }
    }

    /**
     * Creates the host lazily with host id 2048 and starts listening once; onDestroy stops it.
     */
    public final AppWidgetHost getWidgetHost() {
        if (mWidgetHost == null) {
            mWidgetHost = new AppWidgetHost(
                    getApplicationContext(), 2048);
            mWidgetHost.startListening();
        }
        return mWidgetHost;
    }

    public final LockOverlay getOverlay() {
        return mOverlay;
    }

    /**
     * Returns null for id 0, for an id with no provider info, or when an exception occurs. Only
     * one view is cached: calling with 5 builds a view, calling with 5 again returns the same
     * view, and calling with 7 replaces it.
     */
    public final AppWidgetHostView createWidgetView(int widgetId) {
        try {
            if (widgetId == 0) {
                return null;
            }
            if (mWidgetHost == null) {
                mWidgetHost = new AppWidgetHost(
                        getApplicationContext(), 2048);
                mWidgetHost.startListening();
            }
            if (mWidgetView == null || mWidgetId != widgetId) {
                AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(
                        this).getAppWidgetInfo(widgetId);
                if (appWidgetInfo != null) {
                    mWidgetView = mWidgetHost.createView(this, widgetId, appWidgetInfo);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    mWidgetView.setLayoutParams(params);
                    mWidgetId = widgetId;
                    return mWidgetView;
                }
            } else {
                return mWidgetView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes the next createWidgetView call build a new view.
     */
    public final void clearWidgetView() {
        mWidgetView = null;
        mWidgetId = 0;
    }

    private void showOverlayIfIdle(boolean preview) {
        // A missing TelephonyManager counts as idle.
        final boolean idle = (mTelephony == null || mTelephony.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        final boolean lockEnabled = LockSettings.isLockEnabled(this);
        if ((lockEnabled || preview) && idle) {
            showOverlay(this);
        }
    }

    // Package name of the app currently in the foreground.
    @SuppressWarnings("deprecation")
    String getTopPackageName() {
        String packageName;
        // From API 22 the top package comes from a helper. On API 21 it is the first foreground
        // process that owns exactly one package, or "" if there is none. Older versions use the
        // top activity of the top running task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            packageName = com.app.free.studio.crop.GlUtils.ShaderFactory.getTopRunningAppForAndroid22AndHigher();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (ActivityManager.RunningAppProcessInfo info : mActivityManager.getRunningAppProcesses()) {
                    if (info.pkgList.length == 1
                            && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return info.pkgList[0];
                    }
                }
                return "";
            }
            packageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        return packageName;
    }

    /**
     * In widget-overlay mode only visibility changes. Otherwise showing attaches or re-shows the
     * window, and hiding detaches it and fires the dismiss callback.
     */
    void toggleOverlay(boolean show) {
            if (mUseWidgetOverlay) {
                setOverlayVisibility(show ? View.VISIBLE : View.GONE);
            } else if (mOverlay != null) {
                if (show) {
                    showOverlay(this);
                } else
                    mOverlay.hide();
            }
    }

    public final void setOverlayVisibility(int visibility) {
        if (mOverlay != null) {
            mOverlay.setVisibility(visibility);
        }
    }

    /**
     * Receives the actions registered in onCreate and drives locking and app monitoring from them.
     */
    final class ScreenReceiver extends BroadcastReceiver {
        private KeyguardService mService;

        private ScreenReceiver() {
            mService = KeyguardService.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen-on cancels a pending lock, so turning the screen off and on again within
                // the delay does not lock. With an AlarmManager, it arms the repeating alarm
                // starting now.
                mHandler.removeCallbacks(mLockRunnable);
                mScreenOn = true;

                if (LockSettings.isLockEnabled(context) && mAlarmManager != null) {
                    mAlarmManager.setInexactRepeating(AlarmManager.RTC,
                        System.currentTimeMillis(), mAlarmInterval, mAlarmIntent);
                }
            } else if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // Phone-state broadcasts fall through and are ignored.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mScreenOn = false;
                    mLockDelay = LockSettings.getLockDelay(context);
                    // With a positive delay the lock is scheduled only when enabled and idle; for
                    // example, 5000 locks five seconds after screen-off unless the screen comes
                    // back on first. With a delay of zero or less it posts after 10 ms and leaves
                    // those checks to showOverlayIfIdle.
                    if (mLockDelay > 0) {
                        final boolean lockEnabled = LockSettings.isLockEnabled(context);
                        if (lockEnabled && (mTelephony == null || mTelephony.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
                            mHandler.removeCallbacks(mLockRunnable);
                            mHandler.postDelayed(mLockRunnable, mLockDelay);
                        }
                    } else {
                        mHandler.removeCallbacks(mLockRunnable);
                        mHandler.postDelayed(mLockRunnable, 10);
                    }
                } else if (!Intent.ACTION_USER_PRESENT.equals(action)) {
                    // contains tests the raw comma-joined string, so an action that is a substring
                    // of a listed one also matches.
                    if (LockSettings.monitorActions.contains(action)) {
                        if (KeyguardService.this.mOverlay != null
                                && KeyguardService.this.mOverlay.isAttached()) {
                            // Hide the overlay and bring it back once another app comes to the top
                            toggleOverlay(false);
                            mMonitorDone = false;
                            new TopAppChangeWatcher(mService).start();
                        }
                    } else if (!mMonitorDone) {
                        mMonitorDone = true;
                        mHandler.post(new ShowOverlayTask(mService));
                    }
                }
            }
        }
    }

    public final void addForegroundApp(String packageName) {
        mForegroundApps.add(packageName);
    }

    public final void clearForegroundApps() {
        mForegroundApps.clear();
    }

    /**
     * Callers fill mForegroundApps first; the watcher runs until the top package is no longer in
     * that list.
     */
    public final void restartMonitor() {
        mMonitorDone = false;
        new ForegroundAppsWatcher(this).start();
    }

    /**
     * Records the top package after 500 ms, then compares every 500 ms. The first difference sets
     * mMonitorDone and posts toggleOverlay(true) to the main Handler, because views must be
     * changed on the main thread. The loop also ends if another thread sets mMonitorDone.
     */
    static final class TopAppChangeWatcher extends Thread {
        final KeyguardService service;

        TopAppChangeWatcher(KeyguardService service) {
            super();
            this.service = service;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void run() {
            try {
                sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String startPackage = this.service.getTopPackageName();

            while(!this.service.mMonitorDone) {
                try {
                    sleep(500L);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                String topPackage = this.service.getTopPackageName();

                if (!startPackage.equals(topPackage)) {
                    this.service.mMonitorDone = true;
                    final TopAppChangeWatcher thread = this;
                    this.service.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            thread.service.toggleOverlay(true);
                        }
                    });
                }
            }
        }
    }

    static final class ShowOverlayTask implements Runnable {
        private KeyguardService mService;

        ShowOverlayTask(KeyguardService service) {
            super();
            this.mService = service;
        }

        @Override
        public void run() {
            this.mService.toggleOverlay(true);
        }
    }

    /**
     * Waits one second, then every 200 ms checks whether the top package is in mForegroundApps.
     * For example, with the list {A, B}, a top of B keeps polling and a top of C ends the watch.
     * An empty list ends it on the first poll.
     */
    static final class ForegroundAppsWatcher extends Thread {
        final KeyguardService service;

        ForegroundAppsWatcher(KeyguardService service) {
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

                if (this.service.mForegroundApps != null) {
                    String topPackage = this.service.getTopPackageName();

                    boolean outsideList = true;
                    Iterator<String> iterator = this.service.mForegroundApps.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().equals(topPackage)) {
                            continue;
                        }
                        outsideList = false;
                        break;
                    }
                    if (outsideList) {
                        service.mMonitorDone = true;
                    }
                } else {
                    service.mMonitorDone = true;
                }

                // Also posts when another thread set the flag during this pass.
                if (service.mMonitorDone) {
                    service.mHandler.post(new MakeOverlayVisibleTask(this));
                }
            }
        }
    }

    /**
     * Changes only visibility. If hide has detached the overlay, its container is null and this
     * does nothing.
     */
    static final class MakeOverlayVisibleTask implements Runnable {
        private ForegroundAppsWatcher mOwner;

        MakeOverlayVisibleTask(ForegroundAppsWatcher owner) {
            super();
            this.mOwner = owner;
        }

        @Override
        public void run() {
            this.mOwner.service.mOverlay.setVisibility(View.VISIBLE);
        }
    }
}
