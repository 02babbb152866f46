/*
 * Lets the user scale three lock-screen texts (clock, date and lock text), each stored as a float
 * factor under its own key with a default of 1.0. onCreate reads the three factors into strings
 * and shows them as list rows. A row tap records clickedIndex and passes the row text to
 * runWithLoading; handleTitleAction, given a title other than app_name, opens a dialog with a seek
 * bar for that row. The seek bar spans factors 0.5 to 1.5 in steps of 0.1 and previews the value
 * in the dialog title. In onClick, OK stores the factor and updates the cached string and the row,
 * and both buttons close the dialog.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;

/**
 * Customize the clock & date & unlock text sizes
 */
public class TextSizeSettings extends BaseSettingsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private SettingListAdapter adapter;
    private Dialog dialog;
    /**
     * Current factors kept as text, e.g. "1.0" or "1.2"; they feed the row subtitles, the dialog
     * title and, parsed back with Float.valueOf, the seek bar start position.
     */
    private String clockSize;
    private String dateSize;
    private String lockTextSize;
    /**
     * Row the open dialog edits, copied from clickedIndex when the dialog is built, so onClick
     * saves to the row the dialog was opened for.
     */
    int selectedIndex;
    /**
     * Row labels indexed like the rows (0 clock, 1 date, 2 lock text) and used as the dialog title
     * prefix.
     */
    private String[] labels=new String[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.text_size));
        // Missing values fall back to 1.0, so an untouched setting shows "1.0" and opens the seek
        // bar at progress 5.
        clockSize=""+LockSettings.getFloat(this, ATTR_CLOCK_SIZE, 1.0f);
        dateSize=""+LockSettings.getFloat(this, ATTR_DATE_SIZE, 1.0f);
        lockTextSize=""+LockSettings.getFloat(this, ATTR_LOCKTEXT_SIZE, 1.0f);
        listView=(ListView) findViewById(R.id.list);
        ArrayList<ToolItem> items=new ArrayList<ToolItem>();
        labels[0]=getString(R.string.clock);
        labels[1]=getString(R.string.date);
        labels[2]=getString(R.string.lock_text);
        items.add(new ToolItem(null, ItemType.SWITCH,R.string.clock,clockSize));
        items.add(new ToolItem(null, ItemType.SWITCH, R.string.date,dateSize));
        items.add(new ToolItem(null, ItemType.TEXT, R.string.lock_text,lockTextSize));
        adapter=new SettingListAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private int clickedIndex;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Kept for handleTitleAction, which receives only a title string and reads the row from
        // this field.
        clickedIndex=position;
        runWithLoading(((TextView)view.findViewById(R.id.textValue)).getText().toString());
    }
    private final static String ATTR_CLOCK_SIZE="key_clock_new_size";
    private final static String ATTR_DATE_SIZE="key_date_new_size";
    private final static String ATTR_LOCKTEXT_SIZE="key_unlock_text_new_size";

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ok&&dialog!=null){
            SeekBar bar=(SeekBar)dialog.findViewById(R.id.seekBar);
            // Inverse of the mapping in handleTitleAction: progress 0 to 10 gives 0.5 to 1.5, e.g.
            // progress 7 becomes (7+5)/10 = 1.2.
            float size=(bar.getProgress()+5)/10f;
            // Rows 0 to 2 each pick their own key and cached string below; this initial key is
            // only the starting value.
            String key=ATTR_CLOCK_SIZE;
            switch(selectedIndex){
            case 0:key=ATTR_CLOCK_SIZE;clockSize=""+size;break;
            case 1:key=ATTR_DATE_SIZE;dateSize=""+size;break;
            case 2:key=ATTR_LOCKTEXT_SIZE;lockTextSize=""+size;
            }
            // Saved before the row is refreshed, so the stored factor and the shown subtitle
            // match.
            LockSettings.putFloat(this, key, size);
            ((ToolItem)adapter.getItem(selectedIndex)).subtitleText=(""+size);
            adapter.notifyDataSetChanged();
        }
        // Reached for both OK and Cancel, since both buttons use this listener; clearing the field
        // makes later clicks without a new dialog do nothing.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog=null;
        }
    }

    /**
     * Sets the dialog title to "label: size"; with size null it shows the row's saved string,
     * otherwise the live seek bar value passed in.
     */
    final void updateItemText(TextView tv,int selected, String size){
        String prefix=labels[selected]+": ";
        if(size==null){
            switch(selected){
            case 0:size=clockSize;break;
            case 1:size=dateSize;break;
            case 2:size=lockTextSize;break;
            default:
            size=clockSize;
            }
        }
        tv.setText(prefix+size);
    }
    @Override
    public final void handleTitleAction(String title) {
        if(getString(R.string.app_name).equals(title)){
            openActivityDelayed(LockScreenSettings.class);
        }else{
            // Captured as final so the seek bar listener keeps this row even if clickedIndex
            // changes while the dialog is open.
            final int selected=clickedIndex;
            selectedIndex=selected;
            dialog=new Dialog(this, R.style.IPhoneDialog);
            final View view=getLayoutInflater().inflate(R.layout.customer_dialog, null);
            // The shared dialog layout also holds an edit field and a message; only the title,
            // seek bar and the two buttons are used here.
            view.findViewById(R.id.edit_text).setVisibility(View.GONE);
            view.findViewById(R.id.message).setVisibility(View.GONE);
            final TextView tv=(TextView)view.findViewById(R.id.title);
            updateItemText(tv, selected, null);
            SeekBar seekBar=(SeekBar)view.findViewById(R.id.seekBar);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(10);
            String size;
            switch(selected){
            case 0:size=clockSize;break;
            case 1:size=dateSize;break;
            case 2:size=lockTextSize;break;
            default:
            size=clockSize;
            }
            // Maps the saved factor to progress, rounded to the nearest step: 1.2 gives
            // round(0.7*10) = 7, and 1.0 gives 5.
            seekBar.setProgress(Math.round((Float.valueOf(size)-0.5f)*10f));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float size=(progress+5)/10f;
                    // Previews the value in the dialog title only; nothing is saved until OK.
                    updateItemText(tv, selected, ""+size);
                }
            });
            dialog.setContentView(view);
            view.findViewById(R.id.ok).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            dialog.show();
        }
    }
}
