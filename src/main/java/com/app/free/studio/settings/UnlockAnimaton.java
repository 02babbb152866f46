/*
 * Lists the unlock animation styles named in a string array and lets the user pick one. The stored
 * style index from LockSettings marks one row with a check. A row tap records clickedIndex before
 * calling runWithLoading. handleTitleAction then either goes back on the app_name title or applies
 * the chosen row: it moves the check, saves the index under key_unlock_animation_style and opens
 * LockScreenSettings.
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

public class UnlockAnimaton extends BaseSettingsActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SettingListAdapter adapter;
    
    /**
     * Index of the checked row, equal to the stored style; it is used to clear the old check, so
     * it has to match a row.
     */
    private int currentStyle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.unlock_animation));
        currentStyle=LockSettings.getUnlockAnimationStyle(this);
        listView=(ListView) findViewById(R.id.list);
        ArrayList<ToolItem> items=new ArrayList<ToolItem>();
        String[] unlockAnim=getResources().getStringArray(R.array.unlock_animation);
        int len=unlockAnim.length;
        for(int i=0;i<len;i++){
            // The first row is TEXT, the last is SWITCH and the rest are ARROW, which gives the
            // adapter the row kinds it lays out; with a single entry the first rule wins.
            int type=ItemType.ARROW;
            int visible=i==currentStyle?View.VISIBLE:View.INVISIBLE;
            if(i==0){
                type=ItemType.TEXT;
            }else if(i==len-1){
                type=ItemType.SWITCH;
            }
            items.add(new ToolItem(null, type, unlockAnim[i],-1,visible));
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
    @Override
    public final void handleTitleAction(String title) {
        if(getString(R.string.app_name).equals(title)){
            openActivityDelayed(LockScreenSettings.class);
        }else{
            // Reselecting the current row skips the save but still opens LockScreenSettings below.
            if(currentStyle!=clickedIndex){
                ((ToolItem)adapter.getItem(clickedIndex)).selectVisibility=View.VISIBLE;
                ((ToolItem)adapter.getItem(currentStyle)).selectVisibility=View.INVISIBLE;
                adapter.notifyDataSetChanged();
                LockSettings.putInt(this, "key_unlock_animation_style", clickedIndex);
                currentStyle=clickedIndex;
            }
            // Runs whether or not the style changed, so every row tap leaves this page.
            LockSettings.openActivity(this, LockScreenSettings.class,true);
        }
    }
}
