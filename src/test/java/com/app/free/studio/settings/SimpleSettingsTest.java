/*
 * Robolectric tests that drive the settings home screen the way a user would and check what each
 * row does. Each test builds the screen through `open()` or an `ActivityController`, taps a row
 * found by its visible title with `tapRow`, and then checks the outcome. Outcomes are read from
 * the shadow's queue of started activities and services, from values stored in `LockSettings`, or
 * from the latest dialog. Row views are inflated afresh from the adapter on every read, so a row's
 * text always reflects the stored settings at that moment. Some tests rely on fixed row positions,
 * which follow the row order asserted in `theAppOpens`.
 */
package com.app.free.studio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockDeviceAdminReceiver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings home: it opens from the launcher, and each row does its job when tapped. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSettingsTest {

    /**
     * Asks the adapter for a new view at position, passing no recycled view, so the text is
     * computed from current state rather than taken from whatever the list last drew.
     */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row titled title as a user would: its switch when it has one, else the row. */
    static void tapRow(Activity activity, String title) {
        // Scans every adapter position in order, inflating each row, and stops at the first row
        // whose `textValue` text equals title exactly.
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                // Every row layout must contain the switch view, because it is looked up before
                // its visibility is checked; a row without it would fail with a null pointer.
                View toggle = row.findViewById(R.id.ios_switch);
                if (toggle.getVisibility() == View.VISIBLE) {
                    toggle.performClick();
                } else {
                    // The row view here is detached and was freshly inflated, which is enough for
                    // the list's item click listener; i is passed as both position and id.
                    list.performItemClick(row, i, i);
                }
                return;
            }
        }
        // Reached when no row carries that exact title, for example a row that only appears when a
        // device feature is present.
        throw new AssertionError("no row " + title);
    }

    static Intent nextActivity(Activity activity) {
        // Each call removes one intent from the shadow's queue, so repeated calls return launches
        // in order, and null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String target(Intent intent) {
        // Only for explicit intents: an implicit intent has no component, and this would throw a
        // null pointer.
        return intent.getComponent().getClassName();
    }

    private static SimpleSettings open() {
        // `setup()` runs the full create, start, resume and visible sequence, so the list and
        // title are populated before the test reads them.
        return Robolectric.buildActivity(SimpleSettings.class).setup().get();
    }

    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be on screen; otherwise it may be one left over from an earlier
        // step.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void theAppOpens() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher entry, so the first assertion proves that
        // `SimpleSettings` is the activity the launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SimpleSettings.class.getName(), target(launch));
        // Stored before the activity is built because the title is read during creation.
        LockSettings.putString(app, "key_device_name", "Kitchen tablet");
        SimpleSettings activity = Robolectric.buildActivity(SimpleSettings.class, launch).setup().get();

        assertEquals("Kitchen tablet", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i, R.id.textValue));
        }
        // Positions in this array are the row indexes other tests use directly: 4 is security and
        // 5 is notification. Without `FEATURE_LIVE_WALLPAPER` there is no live-wallpaper row, so
        // it is absent here.
        int[] expected = {R.string.pre_lock_title, R.string.enable_screen_title, R.string.system_lock,
                R.string.replace_wallpaper, R.string.security_settings_title, R.string.notification,
                R.string.notification_center, R.string.hide_noty_content, R.string.action_settings,
                R.string.share_to, R.string.rate_this, R.string.more_app};
        List<String> labels = new ArrayList<>();
        for (int res : expected) {
            labels.add(activity.getString(res));
        }
        assertEquals(labels, rows);

        // The native check refuses here, so the screen closes itself after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // 2900 ms is just short of the 3 s delay, so the screen must still be open.
        assertFalse(activity.isFinishing());
        // 200 ms more brings the total to 3100 ms, past the 3000 ms delay, so the close has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());

        // A null device name makes the title fall back to `app_name`.
        LockSettings.putString(app, "key_device_name", null);
        activity = open();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aSeparatorShowsNothingOfTheRowItReuses() {
        List<ToolItem> items = new ArrayList<>();
        items.add(new ToolItem(null, SettingListAdapter.ItemType.TEXT, R.string.share_to, -1));
        items.add(new ToolItem(null, SettingListAdapter.ItemType.SEPARATOR, -1, -1));
        SettingListAdapter adapter = new SettingListAdapter(items, RuntimeEnvironment.getApplication());
        // The text row's view is passed back in below as the recycled view for the separator, then
        // reused again for the text row. This checks that visibility is set both ways and does not
        // leak between row types.
        View row = adapter.getView(0, null, null);
        assertEquals(View.GONE, adapter.getView(1, row, null).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(0, row, null).getVisibility());
    }

    @Test
    public void previewStartsTheService() {
        SimpleSettings activity = open();
        // Clears services started during setup so that the next started service is the one the tap
        // caused.
        shadowOf(activity).clearStartedServices();
        // Overlay permission is granted before tapping preview.
        ShadowSettings.setCanDrawOverlays(true);
        tapRow(activity, activity.getString(R.string.pre_lock_title));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(KeyguardService.class.getName(), target(service));
        // Only the presence of the preview extra is checked, not its value.
        assertTrue(service.hasExtra("extra_preview"));
    }

    @Test
    public void enableSwitchStoresTheKeyAndStopsOrStartsTheService() {
        SimpleSettings activity = open();
        DevicePolicyManager policy = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(activity, LockDeviceAdminReceiver.class);
        // Registers the app's admin receiver as active so the test can see it removed when the
        // screen lock is turned off.
        shadowOf(policy).setActiveAdmin(admin);
        tapRow(activity, activity.getString(R.string.enable_screen_title));
        // The default of true means reading false proves a false was written.
        assertFalse(LockSettings.getBoolean(activity, "key_enable_screen", true));
        assertEquals(KeyguardService.class.getName(), target(shadowOf(activity).getNextStoppedService()));
        assertFalse(policy.isAdminActive(admin));

        // Clears the queue again so the start from the second tap is not mixed with earlier
        // entries.
        shadowOf(activity).clearStartedServices();
        tapRow(activity, activity.getString(R.string.enable_screen_title));
        // The default of false here means reading true proves the switch wrote true.
        assertTrue(LockSettings.getBoolean(activity, "key_enable_screen", false));
        assertEquals(KeyguardService.class.getName(), target(shadowOf(activity).getNextStartedService()));
    }

    @Test
    public void systemLockDialogOpensThePasswordSettings() {
        SimpleSettings activity = open();
        tapRow(activity, activity.getString(R.string.system_lock));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.disable_system_lock_text), message.getText().toString());
        clickDialogButton(R.id.ok);
        // Only the action is checked; any extras on the intent are not.
        assertEquals("android.app.action.SET_NEW_PASSWORD", nextActivity(activity).getAction());
    }

    @Test
    public void wallpaperRowsOpenTheirScreens() {
        // Set before the activity is built so the live-wallpaper row is included in the list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true);
        SimpleSettings activity = open();
        tapRow(activity, activity.getString(R.string.replace_wallpaper));
        assertEquals(WallpaperSetings.class.getName(), target(nextActivity(activity)));
        tapRow(activity, activity.getString(R.string.live_wallpaper));
        Intent live = nextActivity(activity);
        assertEquals(UnlockWSettings.class.getName(), target(live));
        assertTrue(live.getBooleanExtra("key_gl_wpaper_style", false));
    }

    @Test
    public void securityRowFollowsTheModeAndOpensItsScreen() {
        SimpleSettings activity = open();
        ListView list = (ListView) activity.findViewById(R.id.list);
        String title = activity.getString(R.string.security_settings_title);
        String[] names = activity.getResources().getStringArray(R.array.security_settings);
        // Index 4 follows the row order in `theAppOpens`: preview, enable, system lock, wallpaper,
        // security.
        int row = 4;
        assertEquals(title, rowText(list, row, R.id.textValue));

        tapRow(activity, title);
        assertEquals(SecuritySettings.class.getName(), target(nextActivity(activity)));

        // `rowText` builds a new view each time, so the mode label changes as soon as the stored
        // value changes, without any refresh call. A non-empty password shows `names[2]`.
        LockSettings.putString(activity, "key_password", "123456");
        assertEquals(names[2], rowText(list, row, R.id.arrow_left));

        // The password is emptied first so it no longer selects the password label. With only a
        // pattern stored, the label is `names[3]`.
        LockSettings.putString(activity, "key_password", "");
        LockSettings.putString(activity, "lock_pattern", "0125");
        assertEquals(names[3], rowText(list, row, R.id.arrow_left));
    }

    @Test
    public void notificationRowOpensTheListenerSettingsAndRefreshesOnReturn() {
        ActivityController<SimpleSettings> controller = Robolectric.buildActivity(SimpleSettings.class).setup();
        SimpleSettings activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Row 5 is notification; its side label reads off until listener access is granted.
        assertEquals(activity.getString(R.string.notification_off), rowText(list, 5, R.id.arrow_left));
        tapRow(activity, activity.getString(R.string.notification));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextActivity(activity).getAction());

        // The user grants access there; the system connects the listener; the user comes back.
        NotificationListenerServiceImp listener = Robolectric.setupService(NotificationListenerServiceImp.class);
        // Marks the listener as connected, standing in for the system binding it after access is
        // granted.
        listener.onListenerConnected();
        try {
            // The pause and resume cycle is what makes the screen re-check listener access and
            // relabel the row.
            controller.pause().resume();
            assertEquals(activity.getString(R.string.notification_on), rowText(list, 5, R.id.arrow_left));
        } finally {
            // Runs even when the assertion fails, so the listener is left disconnected.
            listener.onListenerDisconnected();
        }
    }

    @Test
    public void notificationCenterHideContentAndMoreSettings() {
        SimpleSettings activity = open();
        tapRow(activity, activity.getString(R.string.notification_center));
        assertEquals(NotificationCenter.class.getName(), target(nextActivity(activity)));
        tapRow(activity, activity.getString(R.string.hide_noty_content));
        // The default of false means true proves the tap wrote the key.
        assertTrue(LockSettings.getBoolean(activity, "ky_hide_noty", false));
        tapRow(activity, activity.getString(R.string.action_settings));
        assertEquals(LockScreenSettings.class.getName(), target(nextActivity(activity)));
    }

    @Test
    public void shareRateMoreAppsAndPromoOpenTheStore() {
        SimpleSettings activity = open();
        String pkg = activity.getPackageName();
        tapRow(activity, activity.getString(R.string.share_to));
        Intent chooser = nextActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in `EXTRA_INTENT`.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must carry a store link to this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));

        tapRow(activity, activity.getString(R.string.rate_this));
        assertEquals("market://details?id=" + pkg, nextActivity(activity).getDataString());
        // Rating from the row also records that the user has rated.
        assertTrue(LockSettings.getBoolean(activity, "key_rate", false));

        tapRow(activity, activity.getString(R.string.more_app));
        // Only the search prefix is checked.
        assertTrue(nextActivity(activity).getDataString().startsWith("market://search?q=pub"));

        // The banner view opens the store page of a fixed package rather than this app's.
        activity.findViewById(R.id.mainView).performClick();
        assertEquals("market://details?id=com.funme.shimeji", nextActivity(activity).getDataString());
    }

    @Test
    public void backClearsFirstRunThenAsksForARating() {
        SimpleSettings activity = open();
        // First back press: the first-run flag is cleared and the screen closes with no dialog.
        activity.onBackPressed();
        assertFalse(LockSettings.getBoolean(activity, "key_first_running", true));
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onBackPressed();
        // Second open, first run already cleared: back shows the rating dialog and the screen
        // stays open.
        assertFalse(activity.isFinishing());
        TextView ok = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ok);
        assertEquals(activity.getString(R.string.dlg_button_rate), ok.getText().toString());
        clickDialogButton(R.id.cancel);
        assertTrue(activity.isFinishing());
        // Cancel closes the screen without setting `key_rate`, so the next back press asks again.
        assertFalse(LockSettings.getBoolean(activity, "key_rate", false));

        activity = open();
        activity.onBackPressed();
        // Third open: OK records the rating, opens this app's store page and closes the screen.
        clickDialogButton(R.id.ok);
        assertTrue(LockSettings.getBoolean(activity, "key_rate", false));
        assertEquals("market://details?id=" + activity.getPackageName(), nextActivity(activity).getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingWithTheLockOffDeletesStaleCropFiles() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // `inUse` gets a name from `createTempFileName`, while `stale` follows a `crop_` pattern.
        // Both live in the same cache folder.
        File inUse = new File(LockSettings.getCacheFilePath(app, LockSettings.createTempFileName()));
        File stale = new File(LockSettings.getCacheFilePath(app, "crop_1.jpg"));
        // The cache folder may not exist yet, and `createNewFile` would fail without it.
        inUse.getParentFile().mkdirs();
        assertTrue(inUse.createNewFile() && stale.createNewFile());
        // Registers `inUse` as the current crop, which is why cleanup keeps it.
        LockSettings.putString(app, "key_gallery_wallpaper_crop", inUse.getAbsolutePath());
        // The lock is disabled because cleanup on close is tested only for that state.
        LockSettings.putBoolean(app, "key_enable_screen", false);
        // `destroy()` runs the close path that removes crop files other than the stored one.
        Robolectric.buildActivity(SimpleSettings.class).setup().destroy();
        assertTrue(inUse.exists());
        assertFalse(stale.exists());
    }
}
