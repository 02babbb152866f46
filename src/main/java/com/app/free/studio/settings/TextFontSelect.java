/*
 * Lists seven lock-screen text elements. Once one is chosen, it opens TextFontSettings with a
 * sample string to preview fonts in, the preference key the font is saved under, and a request
 * code that picks which font list is shown. onItemClick records the row position in selectedIndex
 * and hands the row's text to runWithLoading. handleTitleAction reads selectedIndex to build the
 * extras, or opens LockScreenSettings when given the app-name title.
 */
package com.app.free.studio.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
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
import java.util.Calendar;

public class TextFontSelect extends BaseSettingsActivity implements AdapterView.OnItemClickListener {

	private SettingListAdapter adapter;
	/**
	 * Row position of the last clicked element. The 0–6 order of the rows added in onCreate must
	 * match the switch in handleTitleAction.
	 */
	private int selectedIndex = 0;
	private String operatorName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackTarget(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.text_font));

		ListView listView = (ListView) findViewById(R.id.list);

		ArrayList<ToolItem> items = new ArrayList<ToolItem>();
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH, R.string.clock, -1));
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,R.string.date, -1));
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,R.string.pin_num, -1));
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,R.string.battery_percent, -1));
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,R.string.lock_text, -1));
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,R.string.operator_name, -1));
		items.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH,R.string.pin_or_pattern, -1));
		
		adapter = new SettingListAdapter(items, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		TextView titleView = (TextView) view.findViewById(R.id.textValue);
		String title = titleView.getText().toString();
		runWithLoading(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FontHelper.clearCache();
	}
	
	@Override
	public final void handleTitleAction(String title){
		if(getString(R.string.app_name).equals(title)){
			openActivityDelayed(LockScreenSettings.class);
		}
		else{
			int requestCode = 1;
			// Fallbacks only. Each index 0–6 has a case that overwrites both, so these survive
			// only for an out-of-range index.
			String string = "12:58";
			String stringKey = "key_clock_font";
			switch(selectedIndex){
			case 0:
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// The sample is the current time. For example, at 13:05 in 12-hour mode, "h:mm"
				// gives "1:05".
				string = DateFormat.format(LockSettings.is24HourFormat(this) ? LockSettings.CLOCK_PATTERN_24H : "h:mm", c).toString();
				stringKey = "key_clock_font";
				break;
			case 1:
				Calendar c1 = Calendar.getInstance();
				c1.setTimeInMillis(System.currentTimeMillis());
				string = DateFormat.format(getString(R.string.date_format), c1).toString();
				stringKey = "key_date_font";
				break;
			case 2:
				string = "0  1  2  3  4";
				stringKey = "key_pin_num_font";
				break;
			case 3:
				string = "80%";
				stringKey = "key_battery_font";
				break;
			case 4:
				string = "Slide to unlock";
				stringKey = "key_lock_text_font";
				break;
			case 5:
				// Cached in operatorName so the lookup runs once per instance. It uses the network
				// operator name, or "AT&T" if that is null, and a value saved under
				// key_operator_name takes precedence over both.
				if(operatorName == null){
					TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					if(telManager != null)
						operatorName = telManager.getNetworkOperatorName();
					if(operatorName == null)
						operatorName = "AT&T";
					operatorName = LockSettings.getString(this, "key_operator_name", operatorName);
				}
				string = operatorName;
				stringKey = "key_operator_font";
				break;
			case 6:
				string = getString(R.string.cancel);
				stringKey = "key_pin_pattern_font";
				break;
			}
			
			// Rows 0–3 (clock, date, PIN digits, battery) get request code 1, and rows 4–6 get 2.
			// For example, battery at position 3 gives 1, and lock text at 4 gives 2.
			// TextFontSettings builds a different font list for each code.
			if(selectedIndex > 3)
				requestCode = 2;
			
			Intent intent = new Intent();
			intent.putExtra("requestCode", requestCode);
			intent.putExtra("extra_string", string);
			intent.putExtra("extra_key", stringKey);
			intent.setClass(this, TextFontSettings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// This instance finishes after the hand-off. TextFontSettings opens TextFontSelect
			// again when it is done.
			finish();
		}
	}
}
