/*
 * Robolectric tests of LockScreenSettings, a list screen whose rows do one of four things: flip a
 * boolean preference, start another settings screen, open an edit dialog, or show the current
 * choice as a subtitle. Rows are found and clicked with the SimpleSettingsTest helpers. Each
 * started screen is checked by the class name in the next recorded intent. Preferences are read
 * and written through LockSettings, the same store the screen shows. The last test follows a round
 * trip through LockStyleSelect and MoreSettings to the high-priority dialog raised back on this
 * screen.
 */
package com.app.free.studio.settings;

import static com.app.free.studio.settings.SimpleSettingsTest.nextActivity;
import static com.app.free.studio.settings.SimpleSettingsTest.rowText;
import static com.app.free.studio.settings.SimpleSettingsTest.tapRow;
import static com.app.free.studio.settings.SimpleSettingsTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The lock-screen settings: switch rows, screen rows, the edit dialog and live subtitles. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingsTest {

    /**
     * Each call builds a new activity and runs it through setup's create, start and resume.
     */
    private static LockScreenSettings open() {
        return Robolectric.buildActivity(LockScreenSettings.class).setup().get();
    }

    /**
     * Matches a row's textValue text exactly and returns its position, throwing if no row has that
     * title.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(rowText(list, i, R.id.textValue))) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void switchRowWritesItsKey() {
        LockScreenSettings activity = open();
        tapRow(activity, activity.getString(R.string.enable_vibrator));
        // The key is spelled "enable_vibtate", as the screen stores it.
        assertTrue(LockSettings.getBoolean(activity, "enable_vibtate", false));
        // A switch row only writes its preference and starts no screen.
        assertEquals(null, nextActivity(activity));
    }

    @Test
    public void rowsOpenTheirScreens() {
        LockScreenSettings activity = open();
        // Each pair is a row title resource and the screen class its tap must start.
        Object[][] rows = {
                {R.string.lock_style_select, LockStyleSelect.class},
                {R.string.slide_style, SlideStyleSelect.class},
                {R.string.customer_color, ColorSettings.class},
                {R.string.text_font, TextFontSelect.class},
                {R.string.text_size, TextSizeSettings.class},
                {R.string.pin_size, PinSizeSettings.class},
                {R.string.display, DisplaySettings.class},
                {R.string.widget, WidgetSettings.class},
                {R.string.title_unlock_sound_setings, UnlockSoundSettings.class},
                {R.string.unlock_animation, UnlockAnimaton.class},
                {R.string.more, MoreSettings.class}};
        for (Object[] row : rows) {
            tapRow(activity, activity.getString((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), target(nextActivity(activity)));
        }
        // The two photo rows are titled with a word, a space and the photo string: "Pin " and the
        // last entry of security_settings.
        tapRow(activity, "Pin " + activity.getString(R.string.photo));
        assertEquals(PhotoSettings.class.getName(), target(nextActivity(activity)));
        String[] security = activity.getResources().getStringArray(R.array.security_settings);
        tapRow(activity, security[security.length - 1] + " " + activity.getString(R.string.photo));
        assertEquals(PhotoSettings.class.getName(), target(nextActivity(activity)));
    }

    @Test
    public void editDialogSavesTextOrTheFallback() {
        // SimpleSettings is built first and left running so its title can be checked after the
        // rename.
        SimpleSettings main = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        ActivityController<LockScreenSettings> screen = Robolectric.buildActivity(LockScreenSettings.class).setup();
        LockScreenSettings activity = screen.get();
        tapRow(activity, activity.getString(R.string.device_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_name),
                ((EditText) dialog.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Hall phone");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Hall phone", LockSettings.getString(activity, "key_device_name", ""));
        assertEquals("Hall phone", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Come back to, this screen and the SimpleSettings it goes back to keep the new name.
        screen.pause().resume();
        assertEquals("Hall phone", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Hall phone", ((TextView) main.findViewById(R.id.title)).getText().toString());

        tapRow(activity, activity.getString(R.string.lock_text));
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(LockSettings.getDefaultLockTextRes(activity)),
                LockSettings.getString(activity, "key_lock_text", ""));
    }

    @Test
    public void subtitlesFollowThePreferences() {
        LockScreenSettings activity = open();
        ListView list = (ListView) activity.findViewById(R.id.list);
        LockSettings.putInt(activity, "key_ios_style", 1);
        LockSettings.putInt(activity, "key_slide_stye", 2);
        LockSettings.putInt(activity, "key_unlokc_sound", 3);
        LockSettings.putInt(activity, "key_unlock_animation_style", 4);
        LockSettings.putString(activity, "key_widget_name", "Weather");
        Object[][] expected = {
                {R.string.lock_style_select, R.array.lock_style, 1},
                {R.string.slide_style, R.array.slide_style, 2},
                {R.string.title_unlock_sound_setings, R.array.unlock_sound, 3},
                {R.string.unlock_animation, R.array.unlock_animation, 4}};
        for (Object[] e : expected) {
            int row = rowOf(list, activity.getString((Integer) e[0]));
            String value = activity.getResources().getStringArray((Integer) e[1])[(Integer) e[2]];
            assertEquals(value, rowText(list, row, R.id.arrow_left));
        }
        assertEquals("Weather", rowText(list, rowOf(list, activity.getString(R.string.widget)), R.id.arrow_left));
    }

    @Test
    public void highPriorityPromptSendsForegroundOrClearsTheKey() {
        ActivityController<LockScreenSettings> screen = Robolectric.buildActivity(LockScreenSettings.class).setup();
        LockScreenSettings activity = screen.get();
        // After a Lock Style pick, the intent back brings this screen back instead of a copy.
        tapRow(activity, activity.getString(R.string.lock_style_select));
        LockStyleSelect styles = Robolectric.buildActivity(LockStyleSelect.class, nextActivity(activity)).setup().get();
        tapRow(styles, activity.getResources().getStringArray(R.array.lock_style)[1]);
        Intent back = nextActivity(styles);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // The back intent is delivered to the existing controller, as CLEAR_TOP with SINGLE_TOP
        // do, instead of building a new screen.
        screen.newIntent(back);
        assertTrue(styles.isFinishing());

        // The More screen's switch raises the prompt once, on this screen.
        tapRow(activity, activity.getString(R.string.more));
        MoreSettings more = Robolectric.buildActivity(MoreSettings.class, nextActivity(activity)).setup().get();
        // Services started earlier are dropped, so the next started service read below is the one
        // OK starts.
        shadowOf(activity).clearStartedServices();
        tapRow(more, activity.getString(R.string.high_priority));
        // The 300 ms idle lets the posted dialog show before it is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps this screen, not the More screen whose switch raised it.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(activity.getString(R.string.dlg_msg_high_priority),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(KeyguardService.FOREGROUND, shadowOf(activity).getNextStartedService().getAction());

        // Off and on again, then back from More: no More is left showing the switch on after Cancel.
        tapRow(more, activity.getString(R.string.high_priority));
        tapRow(more, activity.getString(R.string.high_priority));
        more.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(more.isFinishing());
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(false, LockSettings.getBoolean(activity, "key_high_priority", true));
    }
}
