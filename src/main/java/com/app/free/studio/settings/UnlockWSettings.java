/*
 * Shows a fixed list of wallpaper style rows and stores the chosen index in one of two modes. If
 * the starting intent carries the key_gl_wpaper_style extra, the page works on the live wallpaper
 * style. In that mode a choice is saved, the system live wallpaper chooser opens for
 * LiveWallpaper, and the check mark moves only when the chooser returns RESULT_OK. Otherwise a
 * choice moves the check, is saved as key_unlock_wpaper_style, and WallpaperSetings opens. Row
 * taps record clickedIndex and go through runWithLoading to handleTitleAction, which also handles
 * the back title.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.wallpaper.LiveWallpaper;
import com.app.free.studio.quick.tool.ToolItem;

import java.util.ArrayList;

/**
 * Set the wallpaper style or live wallpaper
 */
public class UnlockWSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SettingListAdapter adapter;
    /**
     * Set from whether the extra exists; its value is not read.
     */
    private boolean liveWallpaperMode;
    private int currentStyle;
    /**
     * Number of rows built. Each row shows the live_wallpaper label plus its 1-based number, e.g.
     * row 0 shows the label followed by 1.
     */
    public static int wallpaperCount=12;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.live_wallpaper));
        liveWallpaperMode=getIntent().hasExtra("key_gl_wpaper_style");
        currentStyle=liveWallpaperMode?LockSettings.getGlWallpaperStyle(this):LockSettings.getUnlockWallpaperStyle(this);
        // Negative stored styles become 0, so the first row is checked.
        if(currentStyle<=0)currentStyle=0;
        listView=(ListView) findViewById(R.id.list);
        ArrayList<ToolItem> items=new ArrayList<ToolItem>();
        String[] wallpaperNames=new String[wallpaperCount];
        String liveWp=getString(R.string.live_wallpaper);
        for(int i=0;i<wallpaperNames.length;i++){
            wallpaperNames[i]=liveWp+" "+(i+1);
        }
        int len=wallpaperNames.length;
        for(int i=0;i<len;i++){
            int type=ItemType.ARROW;
            int visible=i==currentStyle?View.VISIBLE:View.INVISIBLE;
            if(i==0){
                type=ItemType.TEXT;
            }else if(i==len-1){
                type=ItemType.SWITCH;
            }
            items.add(new ToolItem(null, type, wallpaperNames[i],-1,visible));
        }
        adapter=new SettingListAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private int clickedIndex;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        clickedIndex=position;
        runWithLoading(((TextView)view.findViewById(R.id.textValue)).getText().toString());
    }

    /**
     * Any exception from building or starting the intent, such as no activity handling it, is
     * printed and the page stays as it was.
     */
    private static void launchLiveWallpaperPicker(Activity context) {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, LiveWallpaper.class));
            context.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the check moves to the row that launched the chooser.
        if(resultCode==RESULT_OK){
            ((ToolItem)adapter.getItem(clickedIndex)).selectVisibility=View.VISIBLE;
            ((ToolItem)adapter.getItem(currentStyle)).selectVisibility=View.INVISIBLE;
            adapter.notifyDataSetChanged();
            currentStyle=clickedIndex;
        }else{
            // On cancel, the stored live style is rewritten to currentStyle, undoing the save made
            // in handleTitleAction before the chooser opened.
            LockSettings.putInt(this, "key_gl_wpaper_style", currentStyle);
        }
    }
    @Override
    public final void handleTitleAction(String title) {
        if(getString(R.string.app_name).equals(title)){
            // Back goes to SimpleSettings in live mode, otherwise to WallpaperSetings.
            openActivityDelayed(liveWallpaperMode?SimpleSettings.class:WallpaperSetings.class);
        }else{
            if(currentStyle!=clickedIndex){
                if(!liveWallpaperMode){
                    ((ToolItem)adapter.getItem(clickedIndex)).selectVisibility=View.VISIBLE;
                    ((ToolItem)adapter.getItem(currentStyle)).selectVisibility=View.INVISIBLE;
                    adapter.notifyDataSetChanged();
                    currentStyle=clickedIndex;
                }
                if(liveWallpaperMode){
                    LockSettings.putInt(this, "key_gl_wpaper_style", clickedIndex);
                    launchLiveWallpaperPicker(this);
                }else{
                    LockSettings.putInt(this, "key_unlock_wpaper_style", clickedIndex);
                    LockSettings.openActivity(this, WallpaperSetings.class,true);
                }
            }else{
                // Tapping the current row in live mode reopens the chooser without saving; in the
                // other mode it does nothing.
                if(liveWallpaperMode){
                    launchLiveWallpaperPicker(this);
                }
            }
        }
    }
}
