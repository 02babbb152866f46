/*
 * Lists the security modes from a string array and remembers the clicked position in clickedIndex,
 * which handleTitleAction later reads to choose the action. A PIN or pattern choice swaps an entry
 * layout in for the list. entryView is non-null exactly while that layout is shown, which decides
 * where back goes. firstPin and firstPattern hold the first of the two entries until the second
 * one either matches, which stores it and finishes, or does not, which clears them.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.PatternHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the security_settings choices with a check on the current one. None clears the PIN and
 * the pattern at once. A 4- or 6-digit PIN is entered twice on a keypad, a pattern of at least
 * four dots is drawn twice; when both entries match it is stored (which clears the other kind) and
 * the screen closes, otherwise the screen says why and starts that entry over.
 */
public class SecuritySettings extends BaseSettingsActivity implements
        AdapterView.OnItemClickListener, PinEntry.Listener, LockPatternView.PatternListener {

    private static final int MIN_PATTERN_CELLS = 4;

    private int clickedIndex;
    private ListView listView;
    private View entryView;
    private TextView prompt;
    private PinEntry pinEntry;
    private String firstPin;
    private LockPatternView patternView;
    private PatternHelper patternHelper;
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.security_settings_title));
        // The check mark goes on the row whose index matches the stored mode.
        int selectedIndex = LockSettings.getSecurityModeIndex(this,
                LockSettings.getSecurityMode(this));
        listView = (ListView) findViewById(R.id.list);
        List<ToolItem> items = new ArrayList<ToolItem>();
        String[] names = getResources().getStringArray(R.array.security_settings);
        for (int i = 0; i < names.length; i++) {
            // Row 0 is a text row and the last row is a switch; every row in between shows an
            // arrow.
            int itemType = SettingListAdapter.ItemType.ARROW;
            if (i == 0) {
                itemType = SettingListAdapter.ItemType.TEXT;
            } else if (i == names.length - 1) {
                itemType = SettingListAdapter.ItemType.SWITCH;
            }
            items.add(new ToolItem(null, itemType, names[i], -1,
                    i == selectedIndex ? View.VISIBLE : View.INVISIBLE));
        }
        listView.setAdapter(new SettingListAdapter(items, this));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Kept for handleTitleAction, which gets only the row title through runWithLoading.
        clickedIndex = pos;
        runWithLoading(((ToolItem) adapterView.getItemAtPosition(pos)).titleText);
    }

    @Override
    public final void handleTitleAction(String action) {
        if (getString(R.string.app_name).equals(action)) {
            // Back: from an entry to the list, from the list out of the screen.
            if (entryView != null) {
                closeEntry();
            } else {
                finish();
            }
            return;
        }
        // Positions 0 to 3 map to none, 4-digit PIN, 6-digit PIN and pattern; any other position
        // falls through and does nothing.
        switch (clickedIndex) {
            case 0:
                LockSettings.getPreferences(this).edit()
                        .remove("key_password")
                        .remove("lock_pattern")
                        .apply();
                finish();
                break;
            case 1:
                startPin(4);
                break;
            case 2:
                startPin(6);
                break;
            case 3:
                startPattern();
                break;
        }
    }

    /** Shows an entry layout in place of the list. */
    private void showEntry(int layout) {
        ViewGroup parent = (ViewGroup) listView.getParent();
        // Inflated with the list's parent for layout parameters but not attached, so the addView
        // below is the only add.
        entryView = getLayoutInflater().inflate(layout, parent, false);
        listView.setVisibility(View.GONE);
        parent.addView(entryView);
        prompt = (TextView) entryView.findViewById(R.id.sec_prompt);
    }

    private void closeEntry() {
        ((ViewGroup) entryView.getParent()).removeView(entryView);
        // Clearing these is what makes the next back press leave the screen instead of closing an
        // entry.
        entryView = null;
        pinEntry = null;
        patternView = null;
        listView.setVisibility(View.VISIBLE);
    }

    private void startPin(int length) {
        // Plain keys: no photos, no letters.
        CutView.setValues(false, 2, false, true, false);
        showEntry(R.layout.security_pin);
        prompt.setText(R.string.sec_new_pin);
        // Reset so that an entry reopened after back starts again from the first PIN.
        firstPin = null;
        pinEntry = new PinEntry(entryView, length, this);
    }

    @Override
    public void onPinEntered(String pin) {
        // The first full row becomes the candidate; the second is compared to it.
        if (firstPin == null) {
            firstPin = pin;
            prompt.setText(R.string.sec_confirm_pin);
        } else if (firstPin.equals(pin)) {
            LockSettings.getPreferences(this).edit()
                    .putString("key_password", pin)
                    .remove("lock_pattern")
                    .apply();
            finish();
        } else {
            // After a mismatch the next row counts as a new first entry, not as another
            // confirmation.
            firstPin = null;
            prompt.setText(R.string.sec_pin_mismatch);
            pinEntry.shake();
        }
    }

    private void startPattern() {
        // Same key mode as the PIN pad but with pin false, so the keys load no PIN photos.
        CutView.setValues(false, 2, false, false, false);
        showEntry(R.layout.security_pattern);
        prompt.setText(R.string.sec_new_pattern);
        firstPattern = null;
        patternHelper = new PatternHelper(this);
        patternView = (LockPatternView) entryView.findViewById(R.id.sec_pattern);
        patternView.setPathVisible(true);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // A short pattern leaves firstPattern as it is, so during confirmation the first pattern
        // still stands.
        if (pattern.size() < MIN_PATTERN_CELLS) {
            prompt.setText(R.string.sec_pattern_short);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        // Patterns are compared as strings; the list itself is passed to savePattern.
        String drawn = PatternHelper.patternToString(pattern);
        if (firstPattern == null) {
            firstPattern = drawn;
            prompt.setText(R.string.sec_confirm_pattern);
            // Clears the drawing so the confirmation starts on an empty grid.
            patternView.clearPattern();
        } else if (firstPattern.equals(drawn)) {
            patternHelper.savePattern(pattern);
            finish();
        } else {
            // The mismatched pattern stays on the grid marked Wrong, and the next pattern drawn
            // counts as a new first one.
            firstPattern = null;
            prompt.setText(R.string.sec_pattern_mismatch);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }
}
