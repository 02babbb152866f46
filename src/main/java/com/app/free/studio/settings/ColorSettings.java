/*
 * Builds one swatch row per lock-screen colour from the parallel arrays KEYS, DEFAULTS and TITLES,
 * so they must keep the same length and order. A row tap records its position and passes the row's
 * title to runWithLoading. handleTitleAction tells the back target's title, which leaves for
 * LockScreenSettings, apart from a row title, which opens the palette dialog. A palette pick
 * updates both the stored value and the row's ToolItem, so the list redraws without being rebuilt.
 */
package com.app.free.studio.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour swatch for each coloured text of the lock screen. A tap offers the palette and the
 * pick is stored as the colour value under the row's key.
 */
public class ColorSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener {

    /**
     * The list position from onItemClick indexes this array directly, as it does DEFAULTS, so the
     * list must show exactly these rows in this order.
     */
    private static final String[] KEYS = {"key_unlock_text_color", "key_notification_color",
            "key_battery_color", "key_operator_text_color", "key_pin_num_color",
            "key_pin_pattern_color", "key_photo_color"};
    /** The colours the lock screen uses while nothing is stored. */
    private static final int[] DEFAULTS = {Color.GRAY, Color.WHITE, Color.WHITE, Color.WHITE,
            Color.WHITE, Color.WHITE, 0xAAFFFFFF};
    private static final int[] TITLES = {R.string.lock_text, R.string.notification,
            R.string.battery_percent, R.string.operator_name, R.string.pin_num,
            R.string.pin_or_pattern, R.string.photo};
    /** Colour values of the names in R.array.color_palette, in the same order. */
    private static final int[] PALETTE = {Color.WHITE, Color.GRAY, Color.BLACK, 0xFFFF3B30, 0xFFFF9500,
            0xFFFFCC00, 0xFF4CD964, 0xFF007AFF};

    private SettingListAdapter adapter;
    /**
     * Row of the last tap, kept in a field because the dialog is only built later, in
     * handleTitleAction.
     */
    private int clickedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.customer_color));

        List<ToolItem> items = new ArrayList<ToolItem>();
        for (int i = 0; i < KEYS.length; i++) {
            // With seven keys this gives row 0 TEXT, rows 1 to 5 ARROW and row 6 SWITCH; no row
            // gets a SwitchSetting, since every one is a swatch.
            int type = i == 0 ? ItemType.TEXT : i == KEYS.length - 1 ? ItemType.SWITCH : ItemType.ARROW;
            ToolItem item = new ToolItem(null, type, TITLES[i], -1);
            // Colour mode 0 makes the row show colorValue in its swatch.
            item.colorMode = 0;
            // Stored colour, or the lock screen's default while none is stored, so the swatch
            // matches what the lock screen shows.
            item.colorValue = LockSettings.getInt(this, KEYS[i], DEFAULTS[i]);
            items.add(item);
        }

        ListView list = (ListView) findViewById(R.id.list);
        adapter = new SettingListAdapter(items, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickedIndex = position;
        // The row's title text becomes the action string that handleTitleAction compares with the
        // back target's title.
        runWithLoading(((TextView) view.findViewById(R.id.textValue)).getText().toString());
    }

    @Override
    public final void handleTitleAction(String title) {
        if (getString(R.string.app_name).equals(title)) {
            openActivityDelayed(LockScreenSettings.class);
            return;
        }
        // Copied into a final local so the dialog callback writes to the row tapped now, even if
        // clickedIndex changes before a pick.
        final int row = clickedIndex;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(R.array.color_palette, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToolItem item = (ToolItem) adapter.getItem(row);
                        // which is the position of the picked name in R.array.color_palette, so
                        // PALETTE needs an entry for every name there.
                        item.colorValue = PALETTE[which];
                        LockSettings.putInt(ColorSettings.this, KEYS[row], PALETTE[which]);
                        // Redraws the row so its swatch shows the new colorValue.
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();
    }
}
