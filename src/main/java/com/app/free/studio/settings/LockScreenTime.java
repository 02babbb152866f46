/*
 * Lists the lock screen time choices from lock_screen_time, marks the stored one and saves a new
 * choice. onCreate builds the rows, and onItemClick records the tapped position and hands its
 * title to runWithLoading. handleTitleAction then either returns to MoreSettings for the more
 * title, or stores key_lock_screen_time and opens MoreSettings.
 */
package com.app.free.studio.settings;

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

public class LockScreenTime extends BaseSettingsActivity implements
        AdapterView.OnItemClickListener {

    private SettingListAdapter adapter;
    private int selectedIndex;
    private ListView list;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setBackTarget(getString(R.string.more));
        super.onCreate(savedInstanceState);
        this.setPageTitle(getString(R.string.lock_screen));

        this.index = LockSettings.getLockScreenTime(this);

        list = (ListView) findViewById(R.id.list);

        List<ToolItem> tools = new ArrayList<ToolItem>();
        String[] data = getResources().getStringArray(R.array.lock_screen_time);

        int c = data.length;
        for (int i = 0; i < c; i++) {
            // Only the stored index gets a visible mark. Row type follows position: four entries
            // give TEXT, ARROW, ARROW, SWITCH, and a single entry is TEXT because the first test
            // wins.
            int visible = i == index ? View.VISIBLE : View.INVISIBLE;
            int type = i == 0 ? ItemType.TEXT
                    : i == (c - 1) ? ItemType.SWITCH : ItemType.ARROW;
            tools.add(new ToolItem(null,
                    type,
                    data[i], -1, visible));
        }

        adapter = new SettingListAdapter(tools, LockScreenTime.this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap on the row already stored does nothing, so the same value is never rewritten.
        if (this.index != position) {
            this.selectedIndex = position;
            runWithLoading(((TextView) view.findViewById(R.id.textValue))
                    .getText().toString());
        }
    }

    @Override
    public final void handleTitleAction(String text) {

        if (getString(R.string.more).equals(text)) {
            openActivityDelayed(MoreSettings.class);
        } else {
            // selectedIndex is the list position, which equals the array index because rows are
            // added in array order.
            LockSettings.putInt(this,
                    "key_lock_screen_time", selectedIndex);
            LockSettings.openActivity(this, MoreSettings.class, true);
        }

    }

}
