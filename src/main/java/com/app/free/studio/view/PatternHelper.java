package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.List;

/**
 * Stores and checks the unlock pattern. The stored form (preference lock_pattern) is the cell
 * indexes 0..8, row by row, in the order they were drawn: an L down the left side and along the
 * bottom is "03678".
 */
public class PatternHelper {

    /**
     * Static, and set by every constructor; the last PatternHelper made supplies the context.
     */
    private static Context appContext;

    public PatternHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The stored form of a cell list. */
    public static String patternToString(List<LockPatternView.PatternCell> pattern) {
        // One digit per cell, so the length equals the number of cells.
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.PatternCell cell : pattern) {
            sb.append(cell.getIndex());
        }
        return sb.toString();
    }

    /**
     * Whether the cells are the stored pattern. False when no pattern is stored, or before any
     * PatternHelper was made (it keeps the context the check reads the preferences with).
     */
    public static boolean checkPattern(List<LockPatternView.PatternCell> pattern) {
        if (appContext == null || pattern == null || pattern.isEmpty()) {
            return false;
        }
        String stored = LockSettings.getString(appContext, "lock_pattern", "");
        // An empty stored value means no pattern, and it never matches.
        return stored.length() > 0 && stored.equals(patternToString(pattern));
    }

    /** Makes the cells the unlock pattern; the PIN is cleared, as one security mode is set. */
    public void savePattern(List<LockPatternView.PatternCell> pattern) {
        // apply() writes to disk later, but checkPattern reads the new value at once.
        LockSettings.getPreferences(appContext).edit()
                .putString("lock_pattern", patternToString(pattern))
                .remove("key_password")
                .apply();
    }
}
