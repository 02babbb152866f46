/*
 * Checks that a choice made on its settings screen reaches the lock screen: each test taps through
 * the screen with the AppearanceScreensTest helpers, then shows LockOverlay over a plain activity
 * and reads the resulting view properties. Preferences written by the screens persist for the rest
 * of the test, so show() must come after the choices. setUp grants overlay permission and saves
 * the default time zone; tearDown hides any overlay still attached and restores that zone. The
 * last test follows the lock delay from its screen into KeyguardService's screen-off handling.
 */
package com.app.free.studio.appearance;

import static com.app.free.studio.appearance.AppearanceScreensTest.next;
import static com.app.free.studio.appearance.AppearanceScreensTest.open;
import static com.app.free.studio.appearance.AppearanceScreensTest.row;
import static com.app.free.studio.appearance.AppearanceScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.ColorSettings;
import com.app.free.studio.settings.DisplaySettings;
import com.app.free.studio.settings.LockScreenTime;
import com.app.free.studio.settings.MoreSettings;
import com.app.free.studio.settings.PinSizeSettings;
import com.app.free.studio.settings.TextFontSettings;
import com.app.free.studio.settings.TextSizeSettings;
import com.app.free.studio.stars.lock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.TimeZone;

/** A choice made on its screen, then the lock screen (activity_main as LockOverlay shows it). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAppearanceTest {

    /**
     * Plain host activity that serves as context for the overlay and for reading settings.
     */
    private Activity activity;
    private LockOverlay overlay;
    /**
     * Saved in setUp so the clock test's zone change does not reach later tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        if (overlay != null && overlay.isAttached()) {
            overlay.hide();
        }
        TimeZone.setDefault(zone);
    }

    private View show() {
        overlay = new LockOverlay(activity);
        overlay.show(activity);
        // idle(0) runs only tasks already due on the main looper, so whatever show posted without
        // delay has run before lockview is read.
        idle(0);
        return overlay.getContentView().findViewById(R.id.lockview);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private float sp(float value) {
        // Converts sp to pixels with the test display's metrics; size assertions then allow 1
        // pixel of rounding.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                activity.getResources().getDisplayMetrics());
    }

    private static void seekAndOk(int progress) {
        // The latest dialog is the seek-bar dialog opened by the preceding tap; the progress is
        // set first so OK stores the value it maps to.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
        dialog.findViewById(R.id.ok).performClick();
    }

    private static TextView clockChild(View lock, int index) {
        // Child 0 of digital_clock holds the time text; child 1 is a second text whose typeface
        // and visibility are checked on their own.
        return (TextView) ((ViewGroup) lock.findViewById(R.id.digital_clock)).getChildAt(index);
    }

    @Test
    public void clockShows24HourThen12HourAtTheNextMinute() {
        // A zone where it is now 15:xx, so the two forms differ.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Hours since the epoch modulo 24 give the current UTC hour; the double modulo keeps the
        // offset in 0 to 23 when 15 - hour is negative, so hour 20 gives -5 and then 19.
        int offset = ((15 - hour) % 24 + 24) % 24;
        // Offsets above 14 are written as negative ones reaching the same hour, 19 becoming GMT-5;
        // %+d always prints the sign, as in GMT+3.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        LockSettings.putBoolean(activity, "key_24_time_format", true);
        View lock = show();
        assertTrue(clockChild(lock, 0).getText().toString().matches("15:\\d\\d"));

        LockSettings.putBoolean(activity, "key_24_time_format", false);
        // The format is switched while the overlay shows; 61 seconds of looper time crosses at
        // least one minute boundary, by which point the time reads 3:xx.
        idle(61000);
        assertTrue(clockChild(lock, 0).getText().toString().matches("3:\\d\\d"));
    }

    @Test
    public void clockFontAndSizeChosenOnTheirScreens() {
        Intent clockFonts = new Intent().putExtra("requestCode", 1).putExtra("extra_key", "key_clock_font");
        // Row 2 of the clock font list is the one the later assertion expects as clock3.ttf.
        tap(open(TextFontSettings.class, clockFonts), 2);
        tap(open(TextSizeSettings.class, null), 0);
        // Progress 8 stores the factor 1.3 applied to the clock's 72 sp size below.
        seekAndOk(8);
        // Reopened, the bar stands at the stored 1.3, so OK keeps it.
        tap(open(TextSizeSettings.class, null), 0);
        // Pressing OK untouched stores the bar's current value, so the size survives only if the
        // reopened dialog starts from the stored 1.3.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        View lock = show();
        TextView time = clockChild(lock, 0);
        assertSame(FontHelper.loadTypeface(activity, "clock3.ttf"), time.getTypeface());
        assertEquals(sp(72 * 1.3f), time.getTextSize(), 1f);
        // Only the time text takes the chosen font; child 1 keeps the default typeface.
        assertSame(Typeface.DEFAULT, clockChild(lock, 1).getTypeface());
    }

    @Test
    public void lockTextSizeFontAndColorChosenOnTheirScreens() {
        // Row 2 sets the lock text size; progress 0 stores the factor 0.5 checked below.
        tap(open(TextSizeSettings.class, null), 2);
        seekAndOk(0);
        Intent listTwo = new Intent().putExtra("requestCode", 2).putExtra("extra_key", "key_lock_text_font");
        tap(open(TextFontSettings.class, listTwo), 7);
        ColorSettings colors = open(ColorSettings.class, null);
        tap(colors, 0);
        AlertDialog palette = ShadowAlertDialog.getLatestAlertDialog();
        // Palette item 3 stores the color that both the row model and the slide text must carry.
        shadowOf(palette).clickOnItem(3);
        assertEquals(0xFFFF3B30, row(colors, 0).colorValue);

        // The base size is read from the layout inflated with no settings applied, so the 0.5
        // factor is checked against whatever the layout declares.
        float base = ((TextView) LayoutInflater.from(activity).inflate(R.layout.quick_time_screen, null)
                .findViewById(R.id.slide_text)).getTextSize();
        TextView slide = (TextView) show().findViewById(R.id.slide_text);
        assertEquals(base * 0.5f, slide.getTextSize(), 1f);
        assertSame(FontHelper.loadTypeface(activity, "clock.ttf"), slide.getTypeface());
        assertEquals(0xFFFF3B30, slide.getCurrentTextColor());
    }

    @Test
    public void displaySwitchesHideTheirViews() {
        DisplaySettings display = open(DisplaySettings.class, null);
        // Rows 0 and 5 are switches and start nothing; row 0 clears key_clock_display, and the
        // lock screen then hides both the time text and the operator view.
        tap(display, 0);
        tap(display, 5);
        assertEquals(false, LockSettings.getBoolean(activity, "key_clock_display", true));
        assertNull(next(display));

        View lock = show();
        assertEquals(View.GONE, clockChild(lock, 0).getVisibility());
        // Only the time child goes; child 1 stays visible.
        assertEquals(View.VISIBLE, clockChild(lock, 1).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.operator).getVisibility());
    }

    @Test
    public void pinSizeReachesThePinPad() {
        // A stored password makes the lock screen include the pin pad measured below.
        LockSettings.putString(activity, "key_password", "1234");
        PinSizeSettings pinSize = open(PinSizeSettings.class, null);
        tap(pinSize, 0);
        // Progress 3 stores 0.8, which the row also shows as its subtitle "0.8".
        seekAndOk(3);
        assertEquals(0.8f, LockSettings.getFloat(activity, "key_pin_size", 1f), 0.001f);
        assertEquals("0.8", row(pinSize, 0).subtitleText);

        View pad = show().findViewById(R.id.ios7_pin_password);
        // The factor reaches the pad twice: as the scale of the pin step views and as the prompt's
        // size, 18 sp times 0.8.
        assertEquals(0.8f, pad.findViewById(R.id.pin_step_1).getScaleX(), 0.001f);
        assertEquals(sp(18 * 0.8f), ((TextView) pad.findViewById(R.id.enter_passcode)).getTextSize(), 1f);
    }

    @Test
    public void lockTimeFromMoreDelaysTheLockAfterScreenOff() {
        MoreSettings more = open(MoreSettings.class, null);
        // Row 0 of MoreSettings opens LockScreenTime.
        tap(more, 0);
        assertEquals(LockScreenTime.class.getName(), next(more));

        LockScreenTime time = open(LockScreenTime.class, null);
        // A new pick of row 5 returns to MoreSettings; picking the same row again starts nothing.
        tap(time, 5);
        assertEquals(MoreSettings.class.getName(), next(time));
        time = open(LockScreenTime.class, null);
        tap(time, 5);
        assertNull(next(time));

        ServiceController<KeyguardService> service = Robolectric.buildService(KeyguardService.class).create();
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(WindowManager.class));
        // Later checks compare against this count, so only a window added after screen-off is
        // counted.
        int windows = wm.getViews().size(); // the settings screens opened above
        try {
            activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // No lock window at 299 s after screen-off, one at 301 s, so row 5 sets a delay
            // between those bounds.
            idle(299000);
            assertEquals(windows, wm.getViews().size());
            idle(2000);
            assertEquals(windows + 1, wm.getViews().size());
        } finally {
            // In finally, so the overlay is hidden and the service destroyed even when an
            // assertion fails.
            service.get().getOverlay().hide();
            service.destroy();
        }
    }
}
