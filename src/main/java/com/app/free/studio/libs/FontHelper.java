package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.HashMap;

/**
 * Fonts of the lock-screen texts. Each element stores under its key_*_font key the row index it was
 * given in TextFontSettings, and the meaning of that index depends on the list the row came from:
 * list 1 (clock, date, PIN numbers, battery percent) starts with the bundled font files, list 2
 * (lock text, operator name, PIN/pattern labels) starts with the system styles.
 */
public final class FontHelper {

    /** Bundled font files in the assets root; list 1 rows 0 to 5. */
    public static final String[] FONT_FILES = {"clock.ttf", "clock2.ttf", "clock3.ttf", "clock6.ttf", "clock7.ttf", "slide.ttf"};

    /** System families and styles, in the order TextFontSettings lists them. */
    private static final Typeface[] SYSTEM_FACES = {Typeface.SERIF, Typeface.SERIF, Typeface.SERIF,
            Typeface.SANS_SERIF, Typeface.SANS_SERIF, Typeface.MONOSPACE, Typeface.MONOSPACE};
    /**
     * Pairs with SYSTEM_FACES by position, so both arrays need the same length and order.
     */
    private static final int[] SYSTEM_STYLES = {Typeface.ITALIC, Typeface.BOLD_ITALIC, Typeface.BOLD,
            Typeface.ITALIC, Typeface.BOLD, Typeface.BOLD, Typeface.ITALIC};

    /** List 2 rows 7 to 10. */
    private static final String[] LIST2_FILES = {"clock.ttf", "slide.ttf", "clock6.ttf", "clock7.ttf"};

    /** Row of the plain default typeface: the last row of each list. */
    private static final int LIST1_DEFAULT = FONT_FILES.length + SYSTEM_FACES.length;
    /**
     * List 1 has 6 files and 7 system rows, so its default is 13. List 2 has 7 system rows and 4
     * files, so its default is 11. Neither row is in range, so typefaceAt gives DEFAULT for both.
     */
    private static final int LIST2_DEFAULT = SYSTEM_FACES.length + LIST2_FILES.length;

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    private FontHelper() {
    }

    /**
     * Loads a font file from the assets root once; later calls return the cached typeface.
     */
    public static Typeface loadTypeface(Context context, String name) {
        // The lock makes the lookup and the insert one step, so two threads never both create the
        // same typeface.
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
                cache.put(name, typeface);
            }
            return typeface;
        }
    }

    /**
     * After clearing, the next load reads the asset again.
     */
    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * The row an element shows before the user picks one: the clock keeps the first bundled clock
     * face, the lock text its slide face (list 2 row 8), every other element the plain default.
     */
    public static int defaultFontIndex(String key) {
        if ("key_clock_font".equals(key)) {
            return 0;
        }
        if ("key_lock_text_font".equals(key)) {
            // Row 7 + 1 = 8 in list 2, which is LIST2_FILES[1], slide.ttf.
            return SYSTEM_FACES.length + 1;
        }
        // Row 0 of list 1 is clock.ttf.
        return isSecondList(key) ? LIST2_DEFAULT : LIST1_DEFAULT;
    }

    /**
     * Sets the stored font of the element named by key on the view. firstList says which list the
     * element's index belongs to (true for list 1, the list starting with FONT_FILES).
     */
    public static void applyFont(Context context, String key, TextView view, boolean firstList) {
        // The stored index is not range-checked here; an out-of-range row falls back to the
        // default typeface.
        int index = LockSettings.getInt(context, key, defaultFontIndex(key));
        view.setTypeface(typefaceAt(context, index, firstList), styleAt(index, firstList));
    }

    /**
     * Paint form of applyFont. With letters set (the small letter line under the PIN digits) the
     * chosen family is used in its regular style, so the small letters stay upright and thin.
     */
    public static void applyPaintFont(Context context, String key, Paint paint, boolean firstList, boolean letters) {
        int index = LockSettings.getInt(context, key, defaultFontIndex(key));
        Typeface typeface = typefaceAt(context, index, firstList);
        int style = letters ? Typeface.NORMAL : styleAt(index, firstList);
        // With NORMAL, the typeface is used as it is; any other style is derived with
        // Typeface.create.
        paint.setTypeface(style == Typeface.NORMAL ? typeface : Typeface.create(typeface, style));
    }

    private static boolean isSecondList(String key) {
        // This only picks defaults. The firstList argument callers pass must agree with it, or
        // stored rows are read from the wrong list.
        return "key_lock_text_font".equals(key) || "key_operator_font".equals(key)
                || "key_pin_pattern_font".equals(key);
    }

    /** The row's typeface; an index outside the list gives the default. */
    private static Typeface typefaceAt(Context context, int index, boolean firstList) {
        int system = systemIndex(index, firstList);
        if (system >= 0) {
            return SYSTEM_FACES[system];
        }
        if (firstList) {
            if (index >= 0 && index < FONT_FILES.length) {
                return loadTypeface(context, FONT_FILES[index]);
            }
        } else {
            // In list 2, rows 0 to 6 are system styles and rows 7 to 10 are files. For example,
            // row 9 is file 2, clock6.ttf.
            int file = index - SYSTEM_FACES.length;
            if (file >= 0 && file < LIST2_FILES.length) {
                return loadTypeface(context, LIST2_FILES[file]);
            }
        }
        return Typeface.DEFAULT;
    }

    /** The row's style: the system rows carry one, the font files and the default are plain. */
    private static int styleAt(int index, boolean firstList) {
        int system = systemIndex(index, firstList);
        return system >= 0 ? SYSTEM_STYLES[system] : Typeface.NORMAL;
    }

    /** Position in SYSTEM_FACES of a row, or -1 when the row is not a system style. */
    private static int systemIndex(int index, boolean firstList) {
        // In list 1, row 6 is system row 0, serif italic. Rows 0 to 5 give negative values and so
        // -1.
        int system = firstList ? index - FONT_FILES.length : index;
        return system >= 0 && system < SYSTEM_FACES.length ? system : -1;
    }
}
