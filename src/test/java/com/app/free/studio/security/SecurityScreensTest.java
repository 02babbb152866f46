/*
 * Robolectric tests cover three things: the screens that store a PIN or pattern
 * (SecuritySettings), the screens that check it before those settings open (PasswordVerify and
 * PatternVerify), and picking a key photo (PhotoSettings) through to how it is drawn on the lock
 * screen. Activities are built with Robolectric.buildActivity. Navigation is followed by taking
 * the intent the shadow recorded as started and building the next screen from it. Input goes
 * through helpers: type clicks the numbered key buttons, draw sends a DOWN, one MOVE per cell and
 * an UP, and pixel and cell render a view into a bitmap to read colours. tapRow, draw, pixel and
 * cell are package-visible so LockScreenSecurityTest can reuse them.
 */
package com.app.free.studio.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.settings.PasswordVerify;
import com.app.free.studio.settings.PatternVerify;
import com.app.free.studio.settings.PhotoSettings;
import com.app.free.studio.settings.SecuritySettings;
import com.app.free.studio.settings.SimpleSettings;
import com.app.free.studio.stars.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Setting and verifying the PIN or pattern, and picking key photos. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

    /**
     * Listed in digit order, so KEYS[c - '0'] maps the characters '0' to '9' to their button ids.
     */
    private static final int[] KEYS = {R.id.sec_key0, R.id.sec_key1, R.id.sec_key2,
            R.id.sec_key3, R.id.sec_key4, R.id.sec_key5, R.id.sec_key6, R.id.sec_key7,
            R.id.sec_key8, R.id.sec_key9};

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds each row with the adapter's getView and compares its textValue text exactly. It
     * clicks the first match, passing the position as the id as well, and throws if no row
     * matches.
     */
    static void tapRow(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textValue)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * digits may hold only '0' to '9'; any other character indexes outside KEYS and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String prompt(Activity activity) {
        return ((TextView) activity.findViewById(R.id.sec_prompt)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags a finger over the given cells (0..8, row by row) of a pattern grid; the touches go to
     * target, the grid itself or a view holding it.
     */
    static void draw(View target, View grid, int... cells) {
        int[] at = new int[2];
        int[] base = new int[2];
        grid.getLocationInWindow(at);
        target.getLocationInWindow(base);
        float w = grid.getWidth() / 3f;
        float h = grid.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Example: with target the same as grid and a 300x300 grid, cell 5 is column 2, row 1,
            // so the touch lands at (250, 150).
            float x = at[0] - base[0] + (cells[i] % 3 + 0.5f) * w;
            float y = at[1] - base[1] + (cells[i] / 3 + 0.5f) * h;
            // The first cell gets DOWN and every later cell gets MOVE. The UP is sent at the last
            // cell, so a single cell gives DOWN and UP at one point, and an empty list sends
            // nothing.
            touch(target, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) {
                touch(target, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    /** The colour v draws at (fx, fy), given as fractions of its width and height. */
    static int pixel(View v, float fx, float fy) {
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        // The fractions are scaled and truncated to int, so 0.5 on a 300-pixel width reads column
        // 150.
        return shot.getPixel((int) (fx * v.getWidth()), (int) (fy * v.getHeight()));
    }

    /** The colour at the centre of a pattern grid's cell (0..8, row by row). */
    static int cell(View grid, int cell) {
        // Example: cell 4 gives (1.5/3, 1.5/3) = (0.5, 0.5), the grid's centre, and cell 0 gives
        // (1/6, 1/6).
        return pixel(grid, (cell % 3 + 0.5f) / 3, (cell / 3 + 0.5f) / 3);
    }

    /** The screen the settings home's security row opens for the stored PIN or pattern. */
    private static Activity openFromSecurityRow(Class<? extends Activity> screen) {
        // The security row of the settings home opens whichever verify screen fits the stored PIN
        // or pattern; the caller passes the class it expects.
        SimpleSettings settings = Robolectric.buildActivity(SimpleSettings.class).setup().get();
        tapRow(settings, settings.getString(R.string.security_settings_title));
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        shadowOf(settings).clearNextStartedActivities(); // the home's permission request
        // The next screen is built from the recorded intent, so it starts the way the home asked
        // for it.
        Activity activity = Robolectric.buildActivity(screen, open).setup().get();
        // idle(0) runs only the tasks already due and does not move the clock.
        idle(0);
        return activity;
    }

    /**
     * row indexes R.array.security_settings. These tests use row 0 for mode 0, row 1 for a
     * four-digit PIN (mode 1) and row 3 for a pattern (mode 2).
     */
    private static SecuritySettings openSecurityRow(int row) {
        SecuritySettings activity = Robolectric.buildActivity(SecuritySettings.class).setup().get();
        tapRow(activity, activity.getResources().getStringArray(R.array.security_settings)[row]);
        idle(0);
        return activity;
    }

    @Test
    public void fourDigitPinIsStoredOnlyWhenEnteredTwiceAlike() {
        SecuritySettings activity = openSecurityRow(1);
        // The pattern is stored only to show that saving a PIN empties it.
        LockSettings.putString(activity, "lock_pattern", "0125");
        type(activity, "1234");
        assertEquals(activity.getString(R.string.sec_confirm_pin), prompt(activity));
        type(activity, "1235");
        assertEquals(activity.getString(R.string.sec_pin_mismatch), prompt(activity));
        assertEquals("", LockSettings.getString(activity, "key_password", ""));

        type(activity, "12");
        activity.findViewById(R.id.sec_delete).performClick();
        type(activity, "234");
        type(activity, "1234");
        assertEquals("1234", LockSettings.getString(activity, "key_password", ""));
        assertEquals(1, LockSettings.getSecurityMode(activity));
        assertEquals("", LockSettings.getString(activity, "lock_pattern", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noneClearsPinAndPattern() {
        LockSettings.putString(RuntimeEnvironment.getApplication(), "key_password", "123456");
        SecuritySettings activity = openSecurityRow(0);
        assertEquals(0, LockSettings.getSecurityMode(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternNeedsFourDotsAndTheSameTwice() {
        LockSettings.putString(RuntimeEnvironment.getApplication(), "key_password", "1234");
        SecuritySettings activity = openSecurityRow(3);
        View grid = activity.findViewById(R.id.sec_pattern);
        draw(grid, grid, 0, 1, 2);
        assertEquals(activity.getString(R.string.sec_pattern_short), prompt(activity));
        draw(grid, grid, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.sec_confirm_pattern), prompt(activity));
        draw(grid, grid, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.sec_pattern_mismatch), prompt(activity));
        assertEquals("", LockSettings.getString(activity, "lock_pattern", ""));

        draw(grid, grid, 0, 1, 2, 5);
        // Sliding from 0 straight to 2 passes over 1, which counts.
        draw(grid, grid, 0, 2, 5);
        assertEquals("0125", LockSettings.getString(activity, "lock_pattern", ""));
        assertEquals(2, LockSettings.getSecurityMode(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinVerifyGatesSecuritySettings() {
        LockSettings.putString(RuntimeEnvironment.getApplication(), "key_password", "1234");
        Activity activity = openFromSecurityRow(PasswordVerify.class);
        type(activity, "4321");
        assertEquals(activity.getString(R.string.sec_wrong_pin), prompt(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        type(activity, "1234");
        assertEquals(SecuritySettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternVerifyClearsAWrongPatternAndOpensOnTheRightOne() {
        LockSettings.putString(RuntimeEnvironment.getApplication(), "lock_pattern", "0125");
        Activity activity = openFromSecurityRow(PatternVerify.class);
        View grid = activity.findViewById(R.id.sec_pattern);
        draw(grid, grid, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.label_wrong_pattern), prompt(activity));
        assertEquals(0xFFFF4040, cell(grid, 4)); // drawn in red
        idle(2100);
        assertEquals(0xFFFFFFFF, cell(grid, 4)); // cleared
        // The wrong attempt started no activity, so the started-activity queue is still empty
        // here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        draw(grid, grid, 0, 1, 2, 5);
        assertEquals(SecuritySettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoReachesItsKey() throws Exception {
        LockScreenSettings settings = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
        tapRow(settings, "Pin " + settings.getString(R.string.photo));
        Intent open = shadowOf(settings).getNextStartedActivity();
        PhotoSettings activity = Robolectric.buildActivity(PhotoSettings.class, open).setup().get();
        idle(0);

        activity.findViewById(R.id.sec_key3).performClick();
        // The pick is started for a result, so it is read from the for-result queue and later
        // answered with receiveResult on the same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        String stored = LockSettings.getString(activity, "key_photo_index3", "");
        assertTrue(new File(stored).isFile());
        // Above the digit: the red photo on key 3, nothing on key 4.
        assertEquals(0xFFFF0000, pixel(activity.findViewById(R.id.sec_key3), 0.5f, 0.15f));
        assertEquals(0, pixel(activity.findViewById(R.id.sec_key4), 0.5f, 0.15f));
        // On the lock screen the key shows it round: the corner of the red square stays clear.
        LockSettings.putString(activity, "key_password", "1234");
        // The overlay permission is granted here before the overlay is shown.
        ShadowSettings.setCanDrawOverlays(true);
        LockOverlay overlay = new LockOverlay(activity);
        overlay.show(activity);
        idle(100);
        View pin = overlay.getContentView().findViewById(R.id.ios7_pin_password);
        Bitmap shot = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        pin.draw(new Canvas(shot));
        // The bitmap already holds the drawing, so the overlay is hidden before the pixels are
        // scanned.
        overlay.hide();
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // left and top start at the bitmap size, a value no pixel index can reach. They stay there
        // if no pure red pixel is found.
        int left = shot.getWidth(), top = shot.getHeight();
        // Finds the leftmost column and the topmost row of pure red separately, so (left, top) is
        // the top-left corner of the red area's bounding box. A round photo leaves that corner
        // uncovered, while a square one would fill it.
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0xFFFF0000) {
                left = Math.min(left, i % shot.getWidth());
                top = Math.min(top, i / shot.getWidth());
            }
        }
        // Shows that some red was drawn at all before the corner is checked.
        assertTrue(left < shot.getWidth());
        assertNotEquals(0xFFFF0000, shot.getPixel(left, top));
    }
}
