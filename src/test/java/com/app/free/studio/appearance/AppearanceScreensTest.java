/*
 * Tests the selection screens by opening each as an activity, tapping a list row as a user would,
 * then checking the stored setting, which row model carries the check mark and which activity is
 * started next. The static helpers open, tap, row and next are also used by
 * LockScreenAppearanceTest. The unlock sound test runs the ringtone picker round trip through a
 * local content provider that answers with a file path, with no path, or with no row. The font
 * test follows the step from the element list to the font list through the requestCode and
 * extra_key extras.
 */
package com.app.free.studio.appearance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.settings.LockStyleSelect;
import com.app.free.studio.settings.SlideStyleSelect;
import com.app.free.studio.settings.TextFontSelect;
import com.app.free.studio.settings.TextFontSettings;
import com.app.free.studio.settings.UnlockAnimaton;
import com.app.free.studio.settings.UnlockSoundSettings;
import com.app.free.studio.stars.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The selection screens: a tapped row is stored, its check mark moves, the screen moves on. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceScreensTest {

    /**
     * setup() runs the activity through create, start and resume; callers pass null when the
     * screen needs no extras.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps row position as a user would: its switch when it has one, else the row. */
    static void tap(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // A fresh row view is built for the position, used to find its switch and as the view
        // handed to performItemClick.
        View row = list.getAdapter().getView(position, null, list);
        View toggle = row.findViewById(R.id.ios_switch);
        // The switch is looked up without a null check, so every row layout must contain
        // ios_switch; a row whose switch is not visible is tapped as a plain list item instead.
        if (toggle.getVisibility() == View.VISIBLE) {
            toggle.performClick();
        } else {
            list.performItemClick(row, position, position);
        }
        // Advances the main looper 200 ms, so work the tap posts with a delay of up to that long
        // has run before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static ToolItem row(Activity activity, int position) {
        // Returns the adapter's model object for the row; tests read its public fields, such as
        // selectVisibility, rather than the drawn view.
        return (ToolItem) ((ListView) activity.findViewById(R.id.list)).getAdapter().getItem(position);
    }

    static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one,
        // and null means nothing was started since the last call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void styleListsStoreTheRowAndKeepTheCurrentOne() {
        // Each entry is screen class, preference key and row to pick; every pick is above 0 so the
        // check mark has to leave row 0, which must end up invisible.
        Object[][] screens = {{LockStyleSelect.class, "key_ios_style", 1},
                {SlideStyleSelect.class, "key_slide_stye", 2},
                {UnlockAnimaton.class, "key_unlock_animation_style", 3}};
        for (Object[] s : screens) {
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            String key = (String) s[1];
            int pick = (Integer) s[2];
            Activity activity = open(screen, null);
            tap(activity, pick);
            // The key doubles as the assertion message, so a failure names the setting of the
            // screen under test.
            assertEquals(key, pick, LockSettings.getInt(activity, key, 0));
            assertEquals(View.VISIBLE, row(activity, pick).selectVisibility);
            assertEquals(View.INVISIBLE, row(activity, 0).selectVisibility);
            assertEquals(LockScreenSettings.class.getName(), next(activity));
            assertTrue(activity.isFinishing());

            // Tapping the current row again changes nothing; back leaves the choice as it is.
            activity = open(screen, null);
            // Preferences persist across activities within a test, so the reopened screen already
            // shows pick as the current row.
            tap(activity, pick);
            assertEquals(View.VISIBLE, row(activity, pick).selectVisibility);
            activity = open(screen, null);
            // Back also leads to LockScreenSettings, and the stored value stays the earlier pick.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(key, pick, LockSettings.getInt(activity, key, 0));
            assertEquals(LockScreenSettings.class.getName(), next(activity));
        }
    }

    /** Stands in for the media store the ringtone picker's uri points at. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // .../7 is a file; .../none has no file path, .../gone no row.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            String id = uri.getLastPathSegment();
            // Only id "7" gets a _data path; "none" yields a row holding null and "gone" an empty
            // cursor, covering both ways the file lookup can come back empty.
            if (!id.equals("gone")) cursor.addRow(new Object[] {id.equals("7") ? "/sdcard/Ringtones/picked.ogg" : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void unlockSoundStoresRingOrPickedFile() {
        UnlockSoundSettings activity = open(UnlockSoundSettings.class, null);
        // Row 4 is a built-in sound: it stores 4 directly and starts no other screen.
        tap(activity, 4);
        assertEquals(4, LockSettings.getUnlockSound(activity));
        assertEquals(View.VISIBLE, row(activity, 4).selectVisibility);
        assertEquals(View.INVISIBLE, row(activity, 0).selectVisibility);
        assertNull(next(activity));

        // The last row starts the system ringtone picker for a result instead of storing a value
        // itself.
        int last = ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount() - 1;
        tap(activity, last);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // Registers the provider under the authority the picked uris use, so the screen's lookup
        // of their file path reaches MediaProvider.query.
        Robolectric.setupContentProvider(MediaProvider.class, "appearance.media");
        // A pick with no file behind it changes nothing.
        for (String id : new String[] {"none", "gone"}) {
            // receiveResult delivers a result as if the picker had returned it; the same request
            // is answered once for each failing uri.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://appearance.media/" + id)));
            assertEquals(4, LockSettings.getUnlockSound(activity));
            assertEquals(View.VISIBLE, row(activity, 4).selectVisibility);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://appearance.media/7")));
        // A pick with a file path stores 11 as the sound and the path under key_ring_uri, and the
        // check mark moves from row 4 to the last row.
        assertEquals(11, LockSettings.getUnlockSound(activity));
        assertEquals("/sdcard/Ringtones/picked.ogg", LockSettings.getString(activity, "key_ring_uri", null));
        assertEquals(View.VISIBLE, row(activity, last).selectVisibility);
        assertEquals(View.INVISIBLE, row(activity, 4).selectVisibility);
    }

    @Test
    public void fontElementsOpenTheirListAndThePickIsStored() {
        TextFontSelect select = open(TextFontSelect.class, null);
        // Row 0 opens the font list with requestCode 1 for key_clock_font; row 4 opens it with
        // requestCode 2 for key_lock_text_font.
        tap(select, 0);
        Intent clock = shadowOf(select).getNextStartedActivity();
        assertEquals(1, clock.getIntExtra("requestCode", 0));
        assertEquals("key_clock_font", clock.getStringExtra("extra_key"));
        select = open(TextFontSelect.class, null);
        tap(select, 4);
        Intent lockText = shadowOf(select).getNextStartedActivity();
        assertEquals(TextFontSettings.class.getName(), lockText.getComponent().getClassName());
        assertEquals(2, lockText.getIntExtra("requestCode", 0));
        assertEquals("key_lock_text_font", lockText.getStringExtra("extra_key"));

        // List 2: the lock text starts on slide.ttf (row 8); clock.ttf is row 7.
        TextFontSettings fonts = open(TextFontSettings.class, lockText);
        // Opening TextFontSettings with the intent TextFontSelect started reproduces the screen
        // exactly as that tap requested it.
        assertEquals(View.VISIBLE, row(fonts, 8).selectVisibility);
        tap(fonts, 7);
        assertEquals(7, LockSettings.getInt(fonts, "key_lock_text_font", -1));
        assertEquals(View.VISIBLE, row(fonts, 7).selectVisibility);
        assertEquals(View.INVISIBLE, row(fonts, 8).selectVisibility);
        // Storing a pick starts TextFontSelect.
        assertEquals(TextFontSelect.class.getName(), next(fonts));
        // A second tap before the screen is gone moves the pick back.
        tap(fonts, 8);
        // The second tap overwrites the stored value, so the last tap wins and only row 8 keeps
        // the mark.
        assertEquals(8, LockSettings.getInt(fonts, "key_lock_text_font", -1));
        assertEquals(View.INVISIBLE, row(fonts, 7).selectVisibility);
    }
}
