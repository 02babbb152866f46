/*
 * Shows one list row with the stored PIN keypad scale, and edits it in a dialog. A click on the
 * row goes through runWithLoading. handleTitleAction treats the app name as back and any other
 * title as a request for the dialog. The OK and Cancel buttons both come to onClick, but only OK
 * reads the seek bar, stores the new scale and updates the row in place.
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
import java.util.List;

/**
 * The scale of the PIN keypad (key_pin_size, read by PasswordView), chosen in customer_dialog's
 * seek bar with TextSizeSettings' steps: progress 0..10 gives 0.5..1.5.
 */
public class PinSizeSettings extends BaseSettingsActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String KEY = "key_pin_size";

    private SettingListAdapter adapter;
    private Dialog dialog;
    /**
     * Scale last read or saved; the row text and the seek bar's starting position both come from
     * it.
     */
    private float size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.pin_size));

        // Without a stored value the scale is 1.0, the middle of the range.
        size = LockSettings.getFloat(this, KEY, 1.0f);
        List<ToolItem> items = new ArrayList<ToolItem>();
        // The only item, at index 0, which onClick later updates through getItem(0).
        items.add(new ToolItem(null, ItemType.TEXT, R.string.pin_size, "" + size));

        ListView list = (ListView) findViewById(R.id.list);
        adapter = new SettingListAdapter(items, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's value text serves only as a title that is not the app name, so it opens the
        // dialog.
        runWithLoading(((TextView) view.findViewById(R.id.textValue)).getText().toString());
    }

    @Override
    public final void handleTitleAction(String title) {
        if (getString(R.string.app_name).equals(title)) {
            openActivityDelayed(LockScreenSettings.class);
            return;
        }
        dialog = new Dialog(this, R.style.IPhoneDialog);
        View view = getLayoutInflater().inflate(R.layout.customer_dialog, null);
        view.findViewById(R.id.edit_text).setVisibility(View.GONE);
        view.findViewById(R.id.message).setVisibility(View.GONE);
        final TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(getString(R.string.pin_size) + ": " + size);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMax(10);
        // Inverse of the progress formula: a size of 1.2 gives round(7.0) = 7, and 1.0 gives 5.
        seekBar.setProgress(Math.round((size - 0.5f) * 10f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the value live as the bar moves without storing it; progress 7 reads (7 +
                // 5) / 10 = 1.2.
                titleView.setText(getString(R.string.pin_size) + ": " + (progress + 5) / 10f);
            }
        });
        dialog.setContentView(view);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar);
            // Same formula as the live title, so the saved value matches what the dialog last
            // showed.
            size = (bar.getProgress() + 5) / 10f;
            LockSettings.putFloat(this, KEY, size);
            ((ToolItem) adapter.getItem(0)).subtitleText = "" + size;
            adapter.notifyDataSetChanged();
        }
        // Cancel reaches here too, leaving size and the stored value as they were.
        dialog.dismiss();
        dialog = null;
    }
}
