package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.stars.lock.R;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's settings: one SharedPreferences file with typed getters and putters, the meanings of
 * the stored keys (security mode, styles, delays, effects), and the small helpers the screens and
 * the lock screen share (bitmaps, activity switching, the service notification).
 * Members without a Context read the application context kept from the first context given.
 */
public final class LockSettings {

    /** Clock pattern used when the 24-hour time option is on. */
    public static final String CLOCK_PATTERN_24H = "HH:mm";

    /**
     * Alarm-clock alert broadcasts, comma separated: KeyguardService listens for each and steps
     * the lock screen aside while an alarm rings.
     */
    public static final String monitorActions = "com.android.deskclock.ALARM_ALERT,"
            + "com.android.alarmclock.ALARM_ALERT,"
            + "com.google.android.deskclock.ALARM_ALERT,"
            + "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT,"
            + "com.htc.android.worldclock.ALARM_ALERT,"
            + "com.sonyericsson.alarm.ALARM_ALERT,"
            + "com.lge.clock.alarmclock.ALARM_ALERT,"
            + "com.motorola.blur.alarmclock.ALARM_ALERT,"
            + "zte.com.cn.alarmclock.ALARM_ALERT";

    /** Prefix of the temporary crop files kept in the cache folder. */
    private static final String TEMP_PREFIX = "crop_";

    public static final AdHelper adHelper = new AdHelper();

    private static Context sContext;
    private static boolean sAnimationEnabled = true;
    private static boolean sNotificationEnabled;

    /** Keeps the static copies current whenever a setting changes. */
    private static final SharedPreferences.OnSharedPreferenceChangeListener sListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    // Any key change re-reads both static copies, not just the key that changed.
                    prepare();
                }
            };

    private LockSettings() {
    }

    // ---- preferences -------------------------------------------------------------------------

    /** Keeps the application context of the first context given (a new application replaces it). */
    private static void keep(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Identity check: the listener is registered and the copies re-read only when the kept
        // context changes. The listener lives in a static field so it stays reachable while
        // registered.
        if (sContext != app) {
            sContext = app;
            // The same file name the default preferences use, so preference screens and these
            // getters share one file.
            app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(sListener);
            prepare();
        }
    }

    /** The app's one preferences file. */
    public static SharedPreferences getPreferences(Context context) {
        // context may be null only after an earlier call has kept one; until then sContext is
        // null.
        keep(context);
        return sContext.getSharedPreferences(sContext.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /** Re-reads the static copies the no-argument members return. */
    public static void prepare() {
        if (sContext == null) {
            return;
        }
        SharedPreferences prefs = sContext.getSharedPreferences(
                sContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        sAnimationEnabled = prefs.getBoolean("key_enable_animation", true);
        // The component checked depends on the API level, matching useNotificationListener().
        ComponentName service = useNotificationListener()
                ? new ComponentName(sContext, "com.app.free.studio.notifycation.NotificationListenerServiceImp")
                : new ComponentName(sContext, "com.app.free.studio.notifycation.NotificationService");
        sNotificationEnabled = NotificationAccess.isEnabled(service, sContext);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    // ---- meanings of the stored settings -----------------------------------------------------

    public static boolean isLockEnabled(Context context) {
        return getBoolean(context, "key_enable_screen", true);
    }

    /** 0 none, 1 PIN (key_password), 2 pattern (lock_pattern). */
    public static int getSecurityMode(Context context) {
        // When both a PIN and a pattern are stored, the PIN wins.
        if (!"".equals(getString(context, "key_password", ""))) {
            return 1;
        }
        if (!"".equals(getString(context, "lock_pattern", ""))) {
            return 2;
        }
        return 0;
    }

    /** Row of security_settings {None, 4-digit PIN, 6-digit PIN, Pattern} for a security mode. */
    public static int getSecurityModeIndex(Context context, int mode) {
        switch (mode) {
            case 1:
                // Exactly 6 digits maps to the 6-digit row; any other length maps to the 4-digit
                // row.
                return getString(context, "key_password", "").length() == 6 ? 2 : 1;
            case 2:
                return 3;
            default:
                return 0;
        }
    }

    /** Lock style key_ios_style (0 or 1). */
    public static int getLockStyle(Context context) {
        return getInt(context, "key_ios_style", 0);
    }

    public static boolean isCompactLayout(Context context) {
        return getLockStyle(context) == 1;
    }

    /** Page layout mode of the lock screen, 0..3. */
    public static int getSlideStyle(Context context) {
        return getInt(context, "key_slide_stye", 0);
    }

    /** 0 none, 1..10 ring_01..ring_10, 11 the picked file at key_ring_uri. */
    public static int getUnlockSound(Context context) {
        return getInt(context, "key_unlokc_sound", 0);
    }

    /** 0 none, 1..10 an unlock exit animation. */
    public static int getUnlockAnimationStyle(Context context) {
        return getInt(context, "key_unlock_animation_style", 0);
    }

    public static boolean isVibrationEnabled(Context context) {
        return getBoolean(context, "enable_vibtate", false);
    }

    public static boolean is24HourFormat(Context context) {
        return getBoolean(context, "key_24_time_format", true);
    }

    /** The text the lock screen slides when the user has set none. */
    public static int getDefaultLockTextRes(Context context) {
        return R.string.slide_to_unlock;
    }

    /** Row index of lock_screen_time. */
    public static int getLockScreenTime(Context context) {
        return getInt(context, "key_lock_screen_time", 0);
    }

    /** Auto-lock delay in ms for the chosen lock_screen_time row. */
    public static int getLockDelay(Context context) {
        // lock_screen_time_ms holds the delay of each lock_screen_time row.
        return context.getResources().getIntArray(R.array.lock_screen_time_ms)[getLockScreenTime(context)];
    }

    /** Lock-screen effect: -1 none, 0..11 an effect. */
    public static int getUnlockWallpaperStyle(Context context) {
        return getInt(context, "key_unlock_wpaper_style", -1);
    }

    /** The effect of the Android live wallpaper. */
    public static int getGlWallpaperStyle(Context context) {
        return getInt(context, "key_gl_wpaper_style", 0);
    }

    /** True when a lock-screen effect is set. */
    public static boolean isGlWallpaperEnabled(Context context) {
        return getUnlockWallpaperStyle(context) >= 0;
    }

    /** Picks a built-in wallpaper and clears the lock-screen effect. */
    public static void setWallpaperIndex(Context context, int index) {
        // One edit, so the wallpaper index and the cleared effect are applied together and the
        // listener sees both.
        getPreferences(context).edit().putInt("key_set_wallpaper", index)
                .putInt("key_unlock_wpaper_style", -1).apply();
    }

    public static boolean isExtraOptionsEnabled(Context context) {
        return getBoolean(context, "key_show_more", true);
    }

    public static int getWidgetId(Context context) {
        return getInt(context, "key_widget_id", 0);
    }

    public static String getWidgetName(Context context) {
        return getString(context, "key_widget_name", "");
    }

    /** The chosen widget's provider as a flattened component name, "" when none is bound. */
    public static String getWidgetProvider(Context context) {
        int id = getWidgetId(context);
        if (id == 0) {
            return "";
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(id);
        // The id can outlive its widget; a missing provider info reads as no widget.
        return info == null || info.provider == null ? "" : info.provider.flattenToString();
    }

    /** A bound widget keeps the lock window attached and only changes its visibility. */
    public static boolean isWidgetOverlay(Context context) {
        return getWidgetId(context) != 0;
    }

    /** Home-screen cells {columns, rows} a widget asks for ((dp + 30) / 70 per side). */
    public static int[] getWidgetCells(Context context, AppWidgetProviderInfo info) {
        float density = context.getResources().getDisplayMetrics().density;
        // minWidth is in pixels; dividing by density gives dp. 250dp gives (250+30)/70 = 4 cells
        // and 110dp gives 2. Anything under 40dp would give 0, so it is raised to 1.
        int columns = (int) ((info.minWidth / density + 30) / 70);
        int rows = (int) ((info.minHeight / density + 30) / 70);
        return new int[]{Math.max(1, columns), Math.max(1, rows)};
    }

    /** Lock screen size seen so far (stored by LockManagerView), else the screen size. */
    public static int getStoredScreenWidth(Context context) {
        return getInt(context, "key_scr_width", getScreenWidth(context));
    }

    public static int getStoredScreenHeight(Context context) {
        return getInt(context, "key_scr_height", getScreenHeight(context));
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    private static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include the system bars; the fallback resource metrics may leave them
            // out and come out smaller.
            display.getRealMetrics(metrics);
            size.set(metrics.widthPixels, metrics.heightPixels);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size.set(metrics.widthPixels, metrics.heightPixels);
        }
        return size;
    }

    // ---- device capabilities -----------------------------------------------------------------

    /** OpenGL ES 2.0 is there (the water and GL effects need it). */
    public static boolean isGlSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The high 16 bits hold the major version and the low 16 the minor, so 0x20000 is 2.0.
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** Blur runs in Java on the main bitmaps; low-RAM devices skip it. */
    public static boolean isBlurSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the device is treated as able to blur.
        return am == null || !am.isLowRamDevice();
    }

    public static boolean isLiveWallpaperAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }

    /** Notification listeners exist from API 18; before that the accessibility service reads notifications. */
    public static boolean useNotificationListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Whether this app may read notifications (refreshed by prepare()). */
    public static boolean isNotificationEnabled() {
        return sNotificationEnabled;
    }

    /** Live animation switch (key_enable_animation), refreshed by prepare(). */
    public static boolean isAnimationEnabled() {
        return sAnimationEnabled;
    }

    /** The unlock exit animations need property animation (API 11). */
    public static boolean isUnlockAnimationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Devices before API 14 can't tell the top app, so no alarm watching there. */
    public static boolean isLegacyMode() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isSignalAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /** Ads are fetched only with a network connection. */
    public static boolean shouldLoadAds(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 1 when the app's device admin (force-lock) is active, else 0. */
    public static int getDeviceAdminState(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, "com.app.free.studio.lockscreen.LockDeviceAdminReceiver");
        // An int rather than a boolean: 1 active, 0 not.
        return dpm != null && dpm.isAdminActive(admin) ? 1 : 0;
    }

    /** True when the system keyguard holds no lock (the system lock row asks the user for that). */
    public static boolean isKeyguardDisabled(Context context) {
        return !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
    }

    /** Gives the system keyguard back to the system. */
    @SuppressWarnings("deprecation")
    public static void reenableKeyguard(Context context) {
        ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock(context.getPackageName()).reenableKeyguard();
    }

    /** Hex SHA-1 of the app's signing certificate, "" when there is none. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Upper-case hex with no separators: 40 characters for SHA-1. Only the first
                // signature counts, and any failure gives "".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- screens -----------------------------------------------------------------------------

    /**
     * Starts an activity, or brings back the one already in the task (closing those above it);
     * from an activity it slides in from the right and may finish the caller.
     */
    public static void openActivity(Context context, Class<?> cls, boolean finish) {
        Intent intent = new Intent(context, cls)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Starting from a non-activity context needs a new task, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The transition must follow startActivity to apply to it. Finishing comes last so the
            // caller closes behind the new screen.
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            if (finish) {
                activity.finish();
            }
        }
    }

    /** The lock screen hides the system status bar unless the user keeps it. */
    public static void applySystemStatusBar(View view, boolean useSystemStatusBar) {
        if (useSystemStatusBar) {
            // Each call replaces all UI flags. The sticky immersive mode lets a swipe show the
            // bars briefly, then hides them again.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** Scales a text view's size by the factor stored at key (TextSizeSettings, default 1). */
    public static void applyTextSize(Context context, TextView view, String key, int unit) {
        float scale = getFloat(context, key, 1.0f);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float size = view.getTextSize();
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            // getTextSize is in pixels, so it is turned back into the unit before scaling. 32px at
            // scaledDensity 2 is 16sp, and a factor of 1.25 gives 20sp. Calling again scales the
            // already-scaled size.
            size /= metrics.scaledDensity;
        } else if (unit == TypedValue.COMPLEX_UNIT_DIP) {
            size /= metrics.density;
        }
        view.setTextSize(unit, size * scale);
    }

    /** The foreground notification of KeyguardService: app icon and name, opens the app. */
    @SuppressWarnings("deprecation")
    public static Notification buildNotification(Context context) {
        String name = context.getString(R.string.app_name);
        int icon = context.getApplicationInfo().icon;
        // An app without an icon still needs a small icon for the notification to show.
        if (icon == 0) {
            icon = android.R.drawable.ic_lock_lock;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "lock_service";
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating an existing channel id does not add a second channel. Minimum importance
            // keeps the ongoing notice silent and low in the shade.
            nm.createNotificationChannel(new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(name).setOngoing(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Immutable PendingIntents exist from API 23; before that no flag is passed.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags));
        }
        return builder.build();
    }

    /** Random PIN pad: the digits 0..count-1 shuffled. */
    public static String[] createDigits(int count) {
        List<String> digits = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            digits.add(String.valueOf(i));
        }
        // With count 10 the pad holds "0".."9" in random order; count 0 gives an empty array.
        Collections.shuffle(digits);
        return digits.toArray(new String[count]);
    }

    // ---- wallpaper files ---------------------------------------------------------------------

    /** A new name for a temporary crop file. */
    public static String createTempFileName() {
        // Names differ only by millisecond, so two calls in the same millisecond give the same
        // name.
        return TEMP_PREFIX + System.currentTimeMillis() + ".jpg";
    }

    /** Where a crop file of that name lives (external cache, so the crop app can write it). */
    public static String getCacheFilePath(Context context, String name) {
        return new File(getCacheFolder(context), name).getAbsolutePath();
    }

    private static File getCacheFolder(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable.
        return dir != null ? dir : context.getCacheDir();
    }

    /** Crop files other than the wallpaper in use. */
    private static List<File> getStaleCropFiles(Context context) {
        List<File> stale = new ArrayList<File>();
        String inUse = getString(context, "key_gallery_wallpaper_crop", "");
        File[] files = getCacheFolder(context).listFiles();
        if (files != null) {
            for (File f : files) {
                // Only files with the crop prefix are touched, and the one whose absolute path
                // equals the stored crop path is kept.
                if (f.getName().startsWith(TEMP_PREFIX) && !f.getAbsolutePath().equals(inUse)) {
                    stale.add(f);
                }
            }
        }
        return stale;
    }

    public static boolean needsCleanup(Context context) {
        return !getStaleCropFiles(context).isEmpty();
    }

    /** Deletes the crop files no setting points at. */
    public static void cleanup(Context context) {
        for (File f : getStaleCropFiles(context)) {
            // Failed deletes are ignored; such files keep needsCleanup() true.
            f.delete();
        }
    }

    /** Fills a crop request: the screen's aspect and size, written as JPEG to out. */
    public static void setupCropIntent(Intent intent, Uri out, int width, int height) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The crop result is written to out rather than carried back in the intent. The grant
        // flags let the crop activity write there.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The lock wallpaper: the cropped or picked gallery image, else the built-in one chosen. */
    public static Bitmap getWallpaper(Context context) {
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        String path = getString(context, "key_gallery_wallpaper_crop", "");
        // A cropped image wins over the picked original. If the file is gone or does not decode,
        // the built-in wallpaper is used.
        if ("".equals(path)) {
            path = getString(context, "key_gallery_wallpaper", "");
        }
        Bitmap bitmap = null;
        if (!"".equals(path) && new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the size; no pixels are allocated until the second.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            int index = getInt(context, "key_set_wallpaper", 0);
            // An out-of-range stored index falls back to the first built-in wallpaper. The result
            // is null only if that also fails to decode.
            if (index < 0 || index >= IosWallpaper.WALLPAPER_IDS.length) {
                index = 0;
            }
            try {
                InputStream in = context.getResources().openRawResource(IosWallpaper.WALLPAPER_IDS[index]);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // ---- bitmaps -----------------------------------------------------------------------------

    /** Largest power-of-two sample size that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles only while halving once more still leaves both sides at or above the
            // request. A 4000x3000 image for 1000x700 gets 4 and decodes to 1000x750; for
            // 1080x1920 it stays 1.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Scales a bitmap to the given width, keeping its aspect. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        // Returns the same instance when no scaling is needed, so callers must not treat the
        // result as a separate copy.
        if (width <= 0 || width == bitmap.getWidth()) {
            return bitmap;
        }
        // 1080x1920 resized to width 540 becomes 540x960.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scales a bitmap down to fit inside width x height, keeping its aspect. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Only scales down. 2000x1000 into 1000x1000 uses factor 0.5 and gives 1000x500.
        if (scale >= 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** A blurred copy of the bitmap (box blur, three passes, radius 8). */
    public static Bitmap blurBitmap(Bitmap source, Context context) {
        int w = source.getWidth();
        int h = source.getHeight();
        // Two int arrays of w*h. A 1080x1920 bitmap needs about 8.3 MB for each, which is why
        // low-RAM devices skip blur.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows into tmp, then columns back into pixels, so the result always ends
        // in pixels. Three box passes give a near-Gaussian falloff.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, 8, true);
            boxBlur(tmp, pixels, w, h, 8, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Fills the window for i = 0. Clamping makes src[0] count radius+1 times, so the
                // edges keep their own colour instead of fading to black.
                int p = src[index(line, clamp(i, length), w, horizontal)];
                // The unsigned shift keeps alpha 0..255; a signed shift would go negative for
                // alpha of 128 or more.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Writes the average first, then slides: the pixel at i-radius leaves and the one
                // at i+radius+1 enters, so the sums cover i+1-radius..i+1+radius for the next
                // pixel. Swapping the two steps shifts the blur by one pixel.
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
