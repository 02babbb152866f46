/*
 * Builds a list of switch rows, one per index of the parallel arrays KEYS, DEFAULTS and TITLES.
 * Each SwitchSetting pairs a preference key with the default value the row shows while nothing is
 * stored. No item click listener is set, because the switches keep their own state.
 * handleTitleAction only handles the back target, which returns to LockScreenSettings.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.widget.ListView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.customer.SettingListAdapter.SwitchSetting;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One switch for each element of the lock screen that can be hidden. The defaults are the ones
 * the lock screen reads the keys with.
 */
public class DisplaySettings extends BaseSettingsActivity {

    /**
     * Parallel to DEFAULTS and TITLES by index; all three need the same length, or building the
     * rows reads past the end of a shorter array.
     */
    private static final String[] KEYS = {"key_clock_display", "key_date_display",
            "key_battery_display", "key_battery_percent", "key_signal_display",
            "key_operator_display", "key_wifi_display", "key_unlock_text_display",
            "key_enable_camera", "key_eme", "key_draw_let"};
    /**
     * Only the tenth entry, for key_eme, starts off.
     */
    private static final boolean[] DEFAULTS = {true, true, true, true, true, true, true, true,
            true, false, true};
    private static final int[] TITLES = {R.string.clock, R.string.date,
            R.string.display_battery_icon, R.string.battery_percent, R.string.display_signal,
            R.string.operator_name, R.string.display_wifi, R.string.lock_text,
            R.string.display_camera, R.string.display_emergency, R.string.display_pin_letters};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.display));

        List<ToolItem> items = new ArrayList<ToolItem>();
        for (int i = 0; i < KEYS.length; i++) {
            // With eleven keys this gives row 0 TEXT, rows 1 to 9 ARROW and row 10 SWITCH. The
            // type only picks the row style, since every row still carries a SwitchSetting.
            int type = i == 0 ? ItemType.TEXT : i == KEYS.length - 1 ? ItemType.SWITCH : ItemType.ARROW;
            items.add(new ToolItem(new SwitchSetting(KEYS[i], DEFAULTS[i]), type, TITLES[i], -1));
        }

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SettingListAdapter(items, this));
    }

    @Override
    public final void handleTitleAction(String title) {
        // Every row is a switch that stores its own key, so only the back target comes here.
        if (getString(R.string.app_name).equals(title)) {
            openActivityDelayed(LockScreenSettings.class);
        }
    }
}
