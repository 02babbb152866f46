/*
 * Shows the sample string from TextFontSelect in each available font, marks the font saved under
 * the given key, and saves a new choice. The intent extras supply the request code, the sample
 * text and the preference key, which default to 1, "12:00" and "key_clock_font" when absent.
 * Request code 1 builds fourteen rows whose first six use FontHelper.FONT_FILES; any other code
 * builds twelve rows in a different order. The saved value is a row position, so reordering rows
 * changes what existing saved values select. handleTitleAction either returns to TextFontSelect or
 * stores the clicked row and then opens TextFontSelect.
 */
package com.app.free.studio.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;

public class TextFontSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener {

	private SettingListAdapter adapter;
	/**
	 * Row position of the saved font, which is the row currently marked VISIBLE in the adapter.
	 */
	private int selectedIndex = 0;
	/**
	 * Row position of the last click. It is applied only in handleTitleAction.
	 */
	private int clickIndex;
	private String fontKey = "key_clock_font";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackTarget(getString(R.string.text_font));
		super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.text_font));

		ListView listView = (ListView) findViewById(R.id.list);

		int requestCode = 1;
		String string = "12:00";
		if(getIntent().hasExtra("requestCode")){
			requestCode = getIntent().getIntExtra("requestCode", 1);
		}
		if(getIntent().hasExtra("extra_string")){
			string = getIntent().getStringExtra("extra_string");
		}

		if(getIntent().hasExtra("extra_key")){
			fontKey = getIntent().getStringExtra("extra_key");
		}
		// FontHelper.defaultFontIndex supplies the value for a key that has never been saved.
		selectedIndex = LockSettings.getInt(TextFontSettings.this, fontKey, FontHelper.defaultFontIndex(fontKey));
		ArrayList<ToolItem> items = new ArrayList<ToolItem>();
		
		// FONT_FILES must hold at least six entries. Rows 6–12 are built-in families with a style,
		// and row 13 is Typeface.DEFAULT.
		if(requestCode == 1){
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, FontHelper.FONT_FILES[0]), (selectedIndex == 0 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, FontHelper.FONT_FILES[1]), (selectedIndex == 1 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, FontHelper.FONT_FILES[2]), (selectedIndex == 2 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, FontHelper.FONT_FILES[3]), (selectedIndex == 3 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, FontHelper.FONT_FILES[4]), (selectedIndex == 4 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, FontHelper.FONT_FILES[5]), (selectedIndex == 5 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SERIF, Typeface.ITALIC, (selectedIndex == 6 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SERIF, Typeface.BOLD_ITALIC, (selectedIndex == 7 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SERIF, Typeface.BOLD, (selectedIndex == 8 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SANS_SERIF, Typeface.ITALIC, (selectedIndex == 9 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SANS_SERIF, Typeface.BOLD, (selectedIndex == 10 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.MONOSPACE, Typeface.BOLD, (selectedIndex == 11 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.MONOSPACE, Typeface.ITALIC, (selectedIndex == 12 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.DEFAULT, (selectedIndex == 13 ? View.VISIBLE : View.INVISIBLE)));
		}else{
			// In this list, index 0 is serif italic, while in the other list it is FONT_FILES[0].
			// The same stored number selects different fonts depending on the list.
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SERIF, Typeface.ITALIC, (selectedIndex == 0 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SERIF, Typeface.BOLD_ITALIC, (selectedIndex == 1 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SERIF, Typeface.BOLD, (selectedIndex == 2 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SANS_SERIF, Typeface.ITALIC, (selectedIndex == 3 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.SANS_SERIF, Typeface.BOLD, (selectedIndex == 4 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.MONOSPACE, Typeface.BOLD, (selectedIndex == 5 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.MONOSPACE, Typeface.ITALIC, (selectedIndex == 6 ? View.VISIBLE : View.INVISIBLE)));
			// Rows 7–10 are named asset fonts loaded through FontHelper.loadTypeface, and row 11
			// is Typeface.DEFAULT.
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, "clock.ttf"), (selectedIndex == 7 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, "slide.ttf"), (selectedIndex == 8 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, "clock6.ttf"), (selectedIndex == 9 ? View.VISIBLE : View.INVISIBLE)));
			items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, FontHelper.loadTypeface(this, "clock7.ttf"), (selectedIndex == 10 ? View.VISIBLE : View.INVISIBLE)));
            items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,string, -1, Typeface.DEFAULT, (selectedIndex == 11 ? View.VISIBLE : View.INVISIBLE)));
		}
		
		adapter = new SettingListAdapter(items, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position is recorded here; the stored value changes in handleTitleAction.
		clickIndex = position;
		TextView titleView = (TextView) view.findViewById(R.id.textValue);
		String title = titleView.getText().toString();
        runWithLoading(title);
	}
	
	@Override
	public final void handleTitleAction(String title){
		// The text_font title is the back target set in onCreate. Any other title is treated as a
		// row click.
		if(getString(R.string.text_font).equals(title)){
			openActivityDelayed(TextFontSelect.class);
		}
		else{
			// Example: with 2 saved, clicking row 5 makes row 5 VISIBLE and row 2 INVISIBLE,
			// stores 5 under fontKey, and sets selectedIndex to 5. Clicking the row that is
			// already marked saves nothing.
			if(selectedIndex != clickIndex){
				((ToolItem) adapter.getItem(clickIndex)).selectVisibility = View.VISIBLE;
				((ToolItem) adapter.getItem(selectedIndex)).selectVisibility = View.INVISIBLE;
				adapter.notifyDataSetChanged();
				LockSettings.putInt(this, fontKey, clickIndex);
				selectedIndex = clickIndex;
			}
			// Both paths through this branch return to TextFontSelect, passing true to
			// LockSettings.openActivity.
			LockSettings.openActivity(this, TextFontSelect.class, true);
		}
	}


}
