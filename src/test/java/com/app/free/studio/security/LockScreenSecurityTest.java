/*
 * Robolectric tests drive the lock screen that LockOverlay shows, using synthetic touches, and
 * check whether the overlay is still attached. Each test writes preferences through LockSettings
 * and then calls showLockScreen, which builds and shows a fresh overlay, idles the main looper and
 * returns the PIN page. The overlay field holds that overlay so tearDown can hide it. Key and dot
 * positions are worked out from the pin_r_btn_size and pin_left_right_padding dimensions around
 * the view's centre, not looked up. Timing is checked by advancing the paused main looper with
 * idle, and pattern checks reuse draw and cell from SecurityScreensTest.
 */
package com.app.free.studio.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.customer.PageHost;
import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Unlocking the lock screen (activity_main shown by LockOverlay) with a PIN or a pattern. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSecurityTest {
    private Application app;
    /**
     * Reassigned by every showLockScreen call, so a test that shows the lock screen twice hides
     * the first overlay itself before showing the second.
     */
    private LockOverlay overlay;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The slide text's endless shimmer, which the lock screen's real-time state poller starts
        // about 500 ms in, lets Robolectric's clock run past an idleFor window; no test needs it.
        LockSettings.putBoolean(app, "key_unlock_text_display", false);
        // Reports the draw-over-other-apps permission as granted; it must be set before any
        // overlay is shown.
        ShadowSettings.setCanDrawOverlays(true);
        // Every test runs under unlock animation style 0, so the timed unlock checks all see the
        // same style.
        LockSettings.putInt(app, "key_unlock_animation_style", 0);
    }

    @After
    public void tearDown() {
        // overlay stays null if a test fails before showLockScreen ran.
        if (overlay != null) {
            overlay.hide();
        }
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every task that falls
     * due in that window, so delayed work fires at exact, repeatable times.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The 100 ms idle runs the work the overlay posts when shown before the test measures or
     * touches it. The returned PasswordView is also the page that holds the pattern grid.
     */
    private PasswordView showLockScreen() {
        overlay = new LockOverlay(app);
        overlay.show(app);
        idle(100);
        return overlay.getContentView().findViewById(R.id.ios7_pin_password);
    }

    /**
     * Uses the current uptime as both down and event time, with meta state 0. The event is sent
     * through the view's normal touch dispatch and then recycled, because MotionEvent.obtain takes
     * it from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the keys PasswordView draws: 1..9 in three rows around its centre, 0 below them. */
    private void typePin(PasswordView pin, String digits) {
        Resources res = app.getResources();
        int radius = res.getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
        // step is the distance between key centres: one key diameter plus the padding between
        // keys.
        int step = radius * 2 + res.getDimensionPixelSize(R.dimen.pin_left_right_padding);
        int cx = pin.getWidth() / 2;
        int cy = pin.getHeight() / 2;
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            // Example: digit 5 gives (4%3-1, 4/3-1) = (0, 0), the centre. Digit 1 gives (-1, -1),
            // one step left and up. Digit 9 gives (1, 1). Digit 0 is special-cased to sit two
            // steps straight below the centre.
            float x = d == 0 ? cx : cx + ((d - 1) % 3 - 1) * step;
            float y = d == 0 ? cy + 2 * step : cy + ((d - 1) / 3 - 1) * step;
            // A DOWN followed by an UP at the same point makes one key press.
            touch(pin, MotionEvent.ACTION_DOWN, x, y);
            touch(pin, MotionEvent.ACTION_UP, x, y);
        }
    }

    /**
     * The PIN length decides how many of the six dot views are VISIBLE, so this is 4 for "1234"
     * and 6 for "123456".
     */
    private int visibleDots(PasswordView pin) {
        int[] ids = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
                R.id.pin_step_5, R.id.pin_step_6};
        int n = 0;
        for (int id : ids) {
            n += pin.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** The dots end above the keypad's top row (centre - step - radius) at this PIN size. */
    private void assertDotsAboveKeys(PasswordView pin, float scale) {
        Resources res = app.getResources();
        // The scale is applied after halving and the result is truncated to int. At scale 1 these
        // values equal the ones typePin uses.
        int radius = (int) (res.getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2 * scale);
        int step = radius * 2
                + (int) (res.getDimensionPixelSize(R.dimen.pin_left_right_padding) * scale);
        int[] page = new int[2];
        int[] dots = new int[2];
        pin.getLocationInWindow(page);
        View group = pin.findViewById(R.id.pin_step_group);
        group.getLocationInWindow(dots);
        // Window coordinates are made relative to the page's top, so dotsBottom is the group's
        // bottom edge within the PIN view.
        int dotsBottom = dots[1] - page[1] + group.getHeight();
        // The top row's centre is one step above the view's centre, so the top edge of its keys
        // lies step plus radius above it.
        int padTop = pin.getHeight() / 2 - step - radius;
        assertTrue(dotsBottom + " above " + padTop, dotsBottom < padTop);
    }

    @Test
    public void rightPinUnlocksAfter200msAndWrongOneClears() {
        LockSettings.putString(app, "key_password", "1234");
        LockSettings.putFloat(app, "key_pin_size", 0.6f);
        assertDotsAboveKeys(showLockScreen(), 0.6f);
        overlay.hide();
        LockSettings.putFloat(app, "key_pin_size", 1f);
        PasswordView pin = showLockScreen();
        assertDotsAboveKeys(pin, 1f);
        assertEquals(4, visibleDots(pin));
        TextView cancel = pin.findViewById(R.id.cancel);
        typePin(pin, "1235");
        assertEquals(app.getString(R.string.btn_delete_text), cancel.getText().toString());
        idle(1000); // the shake ends and empties the entry
        assertEquals(app.getString(R.string.btn_cancel_text), cancel.getText().toString());
        // A wrong PIN never detaches the overlay.
        assertTrue(overlay.isAttached());

        typePin(pin, "1234");
        // Still attached at 150 ms and gone by 250 ms, so the unlock lands in that window after
        // the fourth digit.
        idle(150);
        assertTrue(overlay.isAttached());
        idle(100);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void sixDigitPinHasSixDotsAndChecksAllSix() {
        LockSettings.putString(app, "key_password", "123456");
        PasswordView pin = showLockScreen();
        assertEquals(6, visibleDots(pin));
        typePin(pin, "1234");
        idle(300);
        assertTrue(overlay.isAttached());
        typePin(pin, "56");
        idle(300);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void cancelDeletesTheLastDigitThenGoesBackToPageOne() {
        LockSettings.putString(app, "key_password", "1234");
        PasswordView pin = showLockScreen();
        // The PIN page's parent is the PageHost pager. It is set to page 2 first so that a move
        // back to page 1 can be seen.
        PageHost pager = (PageHost) pin.getParent();
        pager.setCurrentItem(2);
        typePin(pin, "129");
        pin.findViewById(R.id.cancel).performClick();
        typePin(pin, "3");
        pin.findViewById(R.id.cancel).performClick();
        pin.findViewById(R.id.cancel).performClick();
        pin.findViewById(R.id.cancel).performClick();
        assertEquals(2, pager.getCurrentItem());
        pin.findViewById(R.id.cancel).performClick();
        assertEquals(1, pager.getCurrentItem());
        typePin(pin, "1234");
        idle(300);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void keyTouchTheParentCancelsEntersNothing() {
        LockSettings.putString(app, "key_password", "1234");
        PasswordView pin = showLockScreen();
        touch(pin, MotionEvent.ACTION_DOWN, pin.getWidth() / 2f, pin.getHeight() / 2f);
        touch(pin, MotionEvent.ACTION_CANCEL, pin.getWidth() / 2f, pin.getHeight() / 2f);
        typePin(pin, "1234");
        idle(300);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void ringsKeepTheirColourAfterAKeyPress() {
        LockSettings.putString(app, "key_password", "1234");
        LockSettings.putInt(app, "key_default", 2);
        LockSettings.putInt(app, "key_photo_color", 0xFF0000FF);
        PasswordView pin = showLockScreen();
        int before = ringPixel(pin);
        float x = pin.getWidth() / 2f;
        touch(pin, MotionEvent.ACTION_DOWN, x, pin.getHeight() / 2f);
        // The result is discarded; this draw only renders the view in its pressed state between
        // the two reads.
        ringPixel(pin); // drawn pressed
        touch(pin, MotionEvent.ACTION_UP, x, pin.getHeight() / 2f);
        assertEquals(before, ringPixel(pin));
    }

    /** The left edge of key 5's ring, drawn in key_photo_color. */
    private static int ringPixel(PasswordView pin) {
        int radius = pin.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
        Bitmap shot = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        pin.draw(new Canvas(shot));
        // Reads the pixel on key 5's row at its centre minus the key radius, which is the ring's
        // left edge.
        return shot.getPixel(pin.getWidth() / 2 - radius, pin.getHeight() / 2);
    }

    @Test
    public void rightPatternUnlocksWrongOneShowsTheMessageAndClearsAfter2s() {
        LockSettings.putString(app, "lock_pattern", "0125");
        LockSettings.putString(app, "key_pattern_photo_index4", photo());
        PasswordView page = showLockScreen();
        LockPatternView grid = page.findViewById(R.id.lock_pattern_view);
        View wrongText = page.findViewById(R.id.pattern_wrong_text);
        // The photo stored for the middle cell is on the lock screen's grid.
        assertEquals(0xFF00FF00, SecurityScreensTest.cell(grid, 4));
        assertEquals(0xFFFFFFFF, SecurityScreensTest.cell(grid, 0));

        // Touches go to the page rather than the grid; draw offsets each point by the difference
        // between the two views' window positions.
        SecurityScreensTest.draw(page, grid, 0, 3, 6, 7);
        assertEquals(View.VISIBLE, wrongText.getVisibility());
        idle(1000);
        assertEquals(0xFFFF4040, SecurityScreensTest.cell(grid, 0)); // still shown in red
        idle(1100);
        assertEquals(0xFFFFFFFF, SecurityScreensTest.cell(grid, 0)); // cleared

        SecurityScreensTest.draw(page, grid, 0, 1, 2, 5);
        assertEquals(View.INVISIBLE, wrongText.getVisibility());
        idle(300);
        assertFalse(overlay.isAttached());
    }

    @Test
    public void hiddenPathOptionHidesTheDrawnPath() {
        LockSettings.putString(app, "lock_pattern", "0125");
        // An alpha of 0 means nothing was drawn on the gap between the two cells.
        assertEquals(0, pathAlphaWhileDragging()); // key_pattern_insivible is on by default
        overlay.hide();
        LockSettings.putBoolean(app, "key_pattern_insivible", false);
        assertTrue(pathAlphaWhileDragging() > 0);
    }

    /** Drags from the first cell to the second and reads the grid between them. */
    private int pathAlphaWhileDragging() {
        // Each call shows a new overlay, so the caller hides the first one before calling again.
        LockPatternView grid = showLockScreen().findViewById(R.id.lock_pattern_view);
        float w = grid.getWidth() / 3f;
        touch(grid, MotionEvent.ACTION_DOWN, w / 2, w / 2);
        touch(grid, MotionEvent.ACTION_MOVE, w * 1.5f, w / 2);
        Bitmap shot = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(shot));
        // x = w is the boundary between the first two columns, and y is the middle of the top row,
        // so the point lies on the dragged path but not on either cell's centre.
        return Color.alpha(shot.getPixel((int) w, (int) (w / 2)));
    }

    /**
     * Writes a 30x30 solid 0xFF00FF00 PNG into the app's files directory and returns its absolute
     * path, which is what the photo preference stores.
     */
    private String photo() {
        File file = new File(app.getFilesDir(), "cell.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write fails the test here, instead of going on without a photo.
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }
}
