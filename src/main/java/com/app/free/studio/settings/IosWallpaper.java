/*
 * Shows one row per entry of WALLPAPER_IDS, each titled with a number counted from 1, and marks
 * the row of the stored index. onItemClick saves the tapped position and hands the row's title to
 * runWithLoading. handleTitleAction either returns to WallpaperSetings on the back target's title,
 * or moves the mark, stores the index, empties both gallery keys and opens WallpaperSetings.
 * selectedIndex follows the marked row and is -1 while a gallery image is in use.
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

/**
 * Lists the built-in wallpapers with a check on the one in use. Choosing one stores its index
 * (key_set_wallpaper), which the lock screen loads from WALLPAPER_IDS, and returns to
 * WallpaperSetings.
 */
public class IosWallpaper extends BaseSettingsActivity implements AdapterView.OnItemClickListener {

    /**
     * The built-in wallpapers, indexed by key_set_wallpaper.
     */
    public static final int[] WALLPAPER_IDS = {
            R.drawable.wallpaper_1,
            R.drawable.wallpaper_2,
            R.drawable.wallpaper_3,
            R.drawable.wallpaper_4
    };

    private ListView listView;
    private SettingListAdapter adapter;
    /**
     * -1 when no row is marked; handleTitleAction then has no old mark to hide.
     */
    private int selectedIndex;
    private int clickedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.use_iphone_wallpaper));
        // A gallery image overrides the built-in wallpaper, so then no row is checked.
        selectedIndex = LockSettings.getInt(this, "key_set_wallpaper", 0);
        // Either gallery key is enough, the cropped or the uncropped one.
        if (!"".equals(LockSettings.getString(this, "key_gallery_wallpaper_crop", ""))
                || !"".equals(LockSettings.getString(this, "key_gallery_wallpaper", ""))) {
            selectedIndex = -1;
        }
        listView = (ListView) findViewById(R.id.list);
        ArrayList<ToolItem> items = new ArrayList<ToolItem>();
        String name = getString(R.string.use_iphone_wallpaper);
        int length = WALLPAPER_IDS.length;
        for (int i = 0; i < length; i++) {
            int itemType = SettingListAdapter.ItemType.ARROW;
            if (i == 0) {
                itemType = SettingListAdapter.ItemType.TEXT;
            } else if (i == length - 1) {
                itemType = SettingListAdapter.ItemType.SWITCH;
            }
            // Titles are numbered from 1, so index 0 shows as "<name> 1". Unmarked rows get
            // INVISIBLE rather than GONE, so a hidden mark keeps its space.
            items.add(new ToolItem(null, itemType, name + " " + (i + 1), -1,
                    i == selectedIndex ? View.VISIBLE : View.INVISIBLE));
        }
        adapter = new SettingListAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept for handleTitleAction, which runWithLoading may call later.
        clickedIndex = position;
        runWithLoading(((TextView) view.findViewById(R.id.textValue)).getText().toString());
    }

    @Override
    public final void handleTitleAction(String action) {
        if (getString(R.string.app_name).equals(action)) {
            openActivityDelayed(WallpaperSetings.class);
            return;
        }
        // The old mark is hidden first; with selectedIndex at -1 there is none. Tapping the row
        // that is already marked hides its mark and then shows it again, so it stays visible.
        if (selectedIndex >= 0) {
            ((ToolItem) adapter.getItem(selectedIndex)).selectVisibility = View.INVISIBLE;
        }
        ((ToolItem) adapter.getItem(clickedIndex)).selectVisibility = View.VISIBLE;
        adapter.notifyDataSetChanged();
        // Kept in step with the mark so a later tap hides the right row.
        selectedIndex = clickedIndex;
        LockSettings.setWallpaperIndex(this, clickedIndex);
        // The built-in wallpaper replaces any gallery image.
        LockSettings.putString(this, "key_gallery_wallpaper", "");
        LockSettings.putString(this, "key_gallery_wallpaper_crop", "");
        // Passes true, as the other screens do when they open the next screen and close
        // themselves.
        LockSettings.openActivity(this, WallpaperSetings.class, true);
    }
}
