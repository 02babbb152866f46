/*
 * Builds a two-row list. The TEXT row's subtitle is the current auto-lock time, named from
 * R.array.lock_screen_time, and the SWITCH row is bound to key_high_priority, off by default. A
 * tap passes the row's title to runWithLoading. handleTitleAction then picks the destination by
 * comparing that title with the back target's title and the auto-lock row's title.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.customer.SettingListAdapter.SwitchSetting;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "More" screen: the auto-lock time (opens LockScreenTime, which comes back here) and the
 * high-priority switch, whose new value LockScreenSettings' preference listener acts on.
 */
public class MoreSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.more));

        String[] times = getResources().getStringArray(R.array.lock_screen_time);
        List<ToolItem> items = new ArrayList<ToolItem>();
        items.add(new ToolItem(null, ItemType.TEXT, R.string.lock_screen,
                times[LockSettings.getLockScreenTime(this)]));
        items.add(new ToolItem(new SwitchSetting("key_high_priority", false), ItemType.SWITCH,
                R.string.high_priority, -1));

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SettingListAdapter(items, this));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch row's title matches neither branch of handleTitleAction, so a tap on that row
        // leads nowhere.
        runWithLoading(((TextView) view.findViewById(R.id.textValue)).getText().toString());
    }

    @Override
    public final void handleTitleAction(String title) {
        if (getString(R.string.app_name).equals(title)) {
            openActivityDelayed(LockScreenSettings.class);
        } else if (getString(R.string.lock_screen).equals(title)) {
            // LockScreenTime opens this screen again when it is done, so this one closes.
            LockSettings.openActivity(this, LockScreenTime.class, true);
        }
    }
}
