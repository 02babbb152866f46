/*
 * Lets the user choose the unlock sound from a string array of names plus a final row that opens
 * the system ringtone picker. Row 0 plays nothing, and any row n above 0 previews soundIds[n-1],
 * loaded from LockScreenSettings.ringResIds through a one-stream SoundPool half a second after
 * onCreate and released in onDestroy. A tap stores clickedIndex and calls runWithLoading.
 * handleTitleAction then either launches the picker for the last row or moves the check, saves the
 * index and plays the preview. A picked ringtone comes back in onActivityResult, where its file
 * path is saved and the check moves to the picker row.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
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

public class UnlockSoundSettings extends BaseSettingsActivity implements
AdapterView.OnItemClickListener {
    private ListView listView;
    private SettingListAdapter adapter;
    /**
     * Checked row index as stored under key_unlokc_sound; a value equal to the number of names
     * marks the ringtone picker row.
     */
    private int currentSound;
    /**
     * Allows at most one stream, so playing a new preview stops an earlier one that is still
     * sounding.
     */
    SoundPool soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    /**
     * Pool ids for the ten loaded sounds, in ringResIds order; entries stay 0 until the delayed
     * load runs.
     */
    private int[] soundIds=new int[10];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        setPageTitle(getString(R.string.title_unlock_sound_setings));
        currentSound=LockSettings.getUnlockSound(this);
        listView=(ListView) findViewById(R.id.list);
        ArrayList<ToolItem> items=new ArrayList<ToolItem>();
        String[] soundNames=getResources().getStringArray(R.array.unlock_sound);
        int len=soundNames.length;
        for(int i=0;i<len;i++){
            int type=ItemType.ARROW;
            int visible=i==currentSound?View.VISIBLE:View.INVISIBLE;
            if(i==0){
                type=ItemType.TEXT;
            }else if(i==len-1){
                type=ItemType.SWITCH;
            }
            items.add(new ToolItem(null, type, soundNames[i],-1,visible));
        }
        // last entry opens the system ringtone picker
        items.add(new ToolItem(null, ItemType.ARROW, "Ring_11",-1,currentSound==soundNames.length?View.VISIBLE:View.INVISIBLE));
        adapter=new SettingListAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Loading is deferred by 500 ms through the inherited handler. An exception stops the
        // loop, leaving later entries unloaded, and is only printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    for(int i=0;i<10;i++){
                        soundIds[i]=soundPool.load(UnlockSoundSettings.this, LockScreenSettings.ringResIds[i], 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Frees the loaded sounds; any error is printed and ignored.
            soundPool.release();
            soundPool=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    protected void onActivityResult(int requestCode, int resultCode,
            android.content.Intent data) {
        // Any request code is accepted; a cancelled picker or an empty result changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    SharedPreferences.Editor editor = LockSettings.getPreferences(this).edit();
                    // Only staged here. It is committed together with the path below, so when no
                    // path is found the old choice stays stored.
                    editor.putInt("key_unlokc_sound", 11);
                    // The MediaStore DATA column holds the file path; calling loadInBackground
                    // directly runs the query on the calling thread.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                    Cursor cursor = loader.loadInBackground();
                    String path;
                    try {
                        int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    // The file path from the media DATA column is saved rather than the URI; with
                    // no path, or a failure while reading it (caught below), nothing is committed
                    // and the check mark stays where it was.
                    if (path != null) {
                        editor.putString("key_ring_uri", path);
                        editor.commit();
                        ((ToolItem)adapter.getItem(currentSound)).selectVisibility=View.INVISIBLE;
                        // The picker row is the last item, so its index is the item count minus
                        // one.
                        currentSound=adapter.getCount()-1;
                        ((ToolItem)adapter.getItem(currentSound)).selectVisibility=View.VISIBLE;
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public final void handleTitleAction(String title) {
        if(getString(R.string.app_name).equals(title)){
            openActivityDelayed(LockScreenSettings.class);
        }else{
            // The last row opens the notification ringtone picker with request code 1; the check
            // mark moves only once onActivityResult gets a path.
            if(clickedIndex==adapter.getCount()-1){
                Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.title_unlock_sound_setings));
                startActivityForResult(intent, 1);
            }else if(currentSound!=clickedIndex){
                ((ToolItem)adapter.getItem(clickedIndex)).selectVisibility=View.VISIBLE;
                ((ToolItem)adapter.getItem(currentSound)).selectVisibility=View.INVISIBLE;
                adapter.notifyDataSetChanged();
                // Saved as the row index, so the row order must match the names array and
                // ringResIds.
                LockSettings.putInt(this, "key_unlokc_sound", clickedIndex);
                currentSound = clickedIndex;
                try {
                    // Row 0 has no preview; row n plays the sound loaded from ringResIds[n-1],
                    // e.g. row 3 plays soundIds[2]. Any exception from play is printed.
                    if(currentSound>0)soundPool.play(soundIds[currentSound-1], 1, 1, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
