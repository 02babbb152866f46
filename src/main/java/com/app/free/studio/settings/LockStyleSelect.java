/*
 * Lists the lock styles from lock_style, marks the stored one and saves a new choice under
 * key_ios_style. onCreate builds the rows, and onItemClick records the tapped position and passes
 * its title to runWithLoading. handleTitleAction either goes back to LockScreenSettings or applies
 * the choice and reopens that screen, whose preference listener updates its lock style row.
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

public class LockStyleSelect extends BaseSettingsActivity implements
		AdapterView.OnItemClickListener {

	private SettingListAdapter adapter;
	private int selectedIndex;
	private ListView list;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		this.setPageTitle(getString(R.string.lock_style_select));

		this.index = LockSettings.getLockStyle(this);

		list = (ListView) findViewById(R.id.list);

		List<ToolItem> tools = new ArrayList<ToolItem>();
		String[] data = getResources().getStringArray(R.array.lock_style);

		int c = data.length;
		for (int i = 0; i < c; i++) {
			// The mark is visible only on the stored style; the first row is TEXT, the last SWITCH
			// and the rest ARROW.
			int visible = i == index ? View.VISIBLE : View.INVISIBLE;
			int type = i == 0 ? ItemType.TEXT
					: i == (c - 1) ? ItemType.SWITCH : ItemType.ARROW;
			tools.add(new ToolItem(null,
					type,
					data[i], -1, visible));
		}

		adapter = new SettingListAdapter(tools, LockStyleSelect.this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike the time screen, a tap on the current row still runs; handleTitleAction then only
		// reopens LockScreenSettings.
		this.selectedIndex = position;
		runWithLoading(((TextView) view.findViewById(R.id.textValue))
				.getText().toString());
	}

	@Override
	public final void handleTitleAction(String text) {

		if (getString(R.string.app_name).equals(text)) {

			openActivityDelayed(LockScreenSettings.class);

		} else {
			
			 // Acts only on a change. For example, with stored 1 and tapped 3, row 3 shows the
			 // mark, row 1 hides it, key_ios_style becomes 3 and index becomes 3.
			 if (index != selectedIndex) {
	        	  ((ToolItem) adapter.getItem(selectedIndex)).selectVisibility = View.VISIBLE;
	        	  ((ToolItem) adapter.getItem(index)).selectVisibility = View.INVISIBLE;
	            adapter.notifyDataSetChanged();
	        	 // Writing key_ios_style triggers LockScreenSettings' listener, which refreshes
	        	 // its lock style row.
	        	 LockSettings.putInt(this,
	 					"key_ios_style", selectedIndex);
	        	 index = selectedIndex;
			 }
			
			 // Runs after any tap on a row, changed or not.
			 LockSettings.openActivity(this, LockScreenSettings.class, true);
		}

	}

}
