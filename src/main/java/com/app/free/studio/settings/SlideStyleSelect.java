/*
 * Lets the user pick a slide style from the slide_style string array, with a check shown on the
 * stored choice. A tap records the position in clickedIndex and passes the row text to
 * runWithLoading. handleTitleAction then either goes back to LockScreenSettings for the back
 * target title, or moves the check, saves the position under key_slide_stye and opens
 * LockScreenSettings.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;

public class SlideStyleSelect extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private int selectedIndex;
    private int clickedIndex;
    private SettingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The back target is set before super.onCreate runs; its title, app_name, is the one
        // handleTitleAction treats as going back.
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.slide_style));
        selectedIndex = LockSettings.getSlideStyle(this);
        listView = (ListView) findViewById(R.id.list);
        ArrayList arrayList = new ArrayList();
        String[] buttonNames = getResources().getStringArray(R.array.slide_style);
        int length = buttonNames.length;
        for (int i = 0; i < length; i++) {
            int itemType = SettingListAdapter.ItemType.ARROW;
            // Unchosen rows get View.INVISIBLE, not View.GONE: hidden checks keep their space
            // so rows stay aligned.
            int checkVisibility = i == selectedIndex ? View.VISIBLE : View.INVISIBLE;
            // Row type depends only on position. With four styles the types are TEXT, ARROW,
            // ARROW, SWITCH; a single style gets TEXT.
            if (i == 0) {
                itemType = SettingListAdapter.ItemType.TEXT;
            } else if (i == length - 1) {
                itemType = SettingListAdapter.ItemType.SWITCH;
            }
            arrayList.add(new ToolItem(null, itemType, buttonNames[i], -1, checkVisibility));
        }
        adapter = new SettingListAdapter(arrayList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // handleTitleAction reads clickedIndex, so it is set here before the row text is passed
        // on.
        clickedIndex = pos;
        runWithLoading(((TextView) view.findViewById(R.id.textValue)).getText().toString());
    }

    @Override
    public final void handleTitleAction(String action) {
        if (getString(R.string.app_name).equals(action)) {
            openActivityDelayed(LockScreenSettings.class);
            return;
        }
        // Swaps the check marks; selectedIndex follows, as a second tap may come before the screen
        // is gone.
        if (selectedIndex != clickedIndex) {
            ToolItem clicked = (ToolItem) adapter.getItem(clickedIndex);
            clicked.selectVisibility = View.VISIBLE;
            ToolItem selected = (ToolItem) adapter.getItem(selectedIndex);
            selected.selectVisibility = View.INVISIBLE;
            adapter.notifyDataSetChanged();
            LockSettings.putInt(this, "key_slide_stye", clickedIndex);
            selectedIndex = clickedIndex;
        }
        // LockScreenSettings opens whether or not the choice changed, so tapping the current style
        // only navigates.
        LockSettings.openActivity(this, LockScreenSettings.class, true);
    }
}
