/*
 * Screen for choosing which app widget the lock screen shows, or none. It binds KeyguardService
 * and uses the widget host that service hands back, so appWidgetHost is null until the service
 * connects and after it disconnects. Taps on the first two rows go through runWithLoading to
 * handleTitleAction. Row 0 clears the widget. Row 1 allocates an id and opens the system widget
 * picker (request 0), whose result may start the widget's configure activity (request 1) before
 * applyWidget stores the id and label. The third row is a switch stored under
 * key_hide_widget_click.
 */
package com.app.free.studio.settings;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.customer.SettingListAdapter.SwitchSetting;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.util.ArrayList;

public class WidgetSettings extends BaseSettingsActivity implements AdapterView.OnItemClickListener {


    private AppWidgetHost appWidgetHost = null;

    private ListView listView ;

    /**
     * Label and id of the widget in use, loaded from LockSettings; an empty label means none and
     * id 0 means there is no id to release.
     */
    private String widgetLabel ;
    private int widgetId ;
	private SettingListAdapter adapter;
	private int selectedIndex;
	/**
	 * The id allocated for the picker, released when the picker or the widget's configure
	 * activity returns no result data.
	 */
	private int pickWidgetId;
	private KeyguardService keyguardService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		setBackTarget(getString(R.string.app_name));

    	super.onCreate(savedInstanceState);

    	setPageTitle(getString(R.string.widget));

    	widgetId = LockSettings.getWidgetId(this);
    	widgetLabel = LockSettings.getWidgetName(this) ;

    	listView = (ListView) findViewById(R.id.list);

    	ArrayList<ToolItem> items = new ArrayList<>();
    	// An empty stored name counts as no widget, which marks the None row instead of the
    	// chooser row.
    	boolean hasWidget = !"".equals(widgetLabel);

    	items.add(new ToolItem(null, ItemType.ARROW, getString(R.string.none), -1, hasWidget ? View.INVISIBLE : View.VISIBLE));
    	items.add(new ToolItem(null, ItemType.ARROW, getString(R.string.choose_widget), widgetLabel, hasWidget ? View.VISIBLE : View.INVISIBLE));

    	// Switch row bound to key_hide_widget_click with default true; its check marker is hidden.
    	ToolItem clickItem = new ToolItem(new SwitchSetting("key_hide_widget_click", true), ItemType.TEXT, R.string.hide_click_blank, -1);
    	clickItem.selectVisibility = View.INVISIBLE;
    	items.add(clickItem);

		adapter = new SettingListAdapter(items, this);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this);

		try {
			// Bound with BIND_AUTO_CREATE; the widget host arrives later in onServiceConnected.
			bindService(new Intent(this, KeyguardService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
    		// Result of the widget picker.
    		if (requestCode == 0) {
    			if (data != null) {
    				// Stays 0 when the result carries no id extra.
    				int appWidgetId = 0;
    	            if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
    	                appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    	            }
    	            if (resultCode == RESULT_OK) {
    		            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getBaseContext());
    		            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
						// No provider is bound to the id, so the id is released.
						if (appWidgetInfo == null) {
							appWidgetHost.deleteAppWidgetId(appWidgetId);
						} else if (appWidgetInfo.configure != null) {
							Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
							intent.setComponent(appWidgetInfo.configure);
							intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							try {
								startActivityForResult(intent, 1);	
								return;
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								appWidgetHost.deleteAppWidgetId(appWidgetId);
							}
						}else{
							// No configure step, so the id is stored and applied at once.
							LockSettings.putInt(this, "key_widget_id", appWidgetId);
							applyWidget(appWidgetId);
						}
    	            }else{
                        // Picker cancelled with data: release the id it returned and close the
                        // screen.
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
						finish();
                    }
    			}else{
					appWidgetHost.deleteAppWidgetId(pickWidgetId);
					finish();
				}
    		} else if (requestCode == 1) {
    			if (data != null) {
					// A missing id extra yields INVALID_APPWIDGET_ID.
					int extra = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    				if (resultCode == RESULT_OK) {	
    					applyWidget(extra);
		            } else {
		                appWidgetHost.deleteAppWidgetId(extra);
		            }
				} else {
					appWidgetHost.deleteAppWidgetId(pickWidgetId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {
			// Wrapped in try because bindService may have failed in onCreate, and unbinding a
			// connection that was never bound throws.
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceDisconnected(ComponentName componentName) {
			keyguardService = null;
			appWidgetHost = null;
        }

        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Only the in-process LocalBinder is accepted; any other binder leaves the host null.
			if (iBinder instanceof KeyguardService.LocalBinder) {
				keyguardService = ((KeyguardService.LocalBinder)iBinder).getService();
				appWidgetHost = keyguardService.getWidgetHost();
			}
        }
    };


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		this.selectedIndex  = position ;
		// On a switch row the tap flips the switch, which stores its key.
		View toggle = view.findViewById(R.id.ios_switch);
		if (toggle.getVisibility() == View.VISIBLE) {
			toggle.performClick();
			return;
		}

		String text = ((TextView)view.findViewById(R.id.textValue)).getText().toString();

		runWithLoading(text);
	}
    private void applyWidget(int appWidgetId){
        // Acts only when the id has provider info; otherwise nothing changes.
        if (AppWidgetManager.getInstance(this.getBaseContext()).getAppWidgetInfo(appWidgetId) != null){
			
            widgetLabel = AppWidgetManager.getInstance(this.getBaseContext()).getAppWidgetInfo(appWidgetId).label;
			
			// Releases the previous widget's id before replacing it, e.g. current 12 and new 15
			// deletes 12 and stores 15; 0 means there is no previous widget.
			if(widgetId != 0){
				appWidgetHost.deleteAppWidgetId(widgetId);
			}
			widgetId = appWidgetId;

			itemAt(0).selectVisibility = View.INVISIBLE;
			ToolItem item = itemAt(1);
			item.selectVisibility = View.VISIBLE;
			item.subtitleText = widgetLabel;
			adapter.notifyDataSetChanged();

			LockSettings.putString(this, "key_widget_name", widgetLabel);
            LockSettings.putInt(this, "key_widget_id", widgetId);
        }
    }

    @Override
    public final void handleTitleAction(String action) {

		if (getString(R.string.app_name).equals(action)) {
			openActivityDelayed(LockScreenSettings.class);
		}else{
			try {
				// Row 0, None: reset the markers, clear the view the service shows, release the
				// id, and store 0 with an empty name.
				if(selectedIndex == 0){

					itemAt(0).selectVisibility = View.VISIBLE;
					ToolItem item = itemAt(1);
					item.selectVisibility = View.INVISIBLE;

					widgetLabel = "";
					item.subtitleText = widgetLabel;
					adapter.notifyDataSetChanged();

					if(keyguardService != null){
						keyguardService.clearWidgetView();
					}

					if(widgetId != 0){
						appWidgetHost.deleteAppWidgetId(widgetId);
						widgetId = 0;
					}
					LockSettings.putInt(this, "key_widget_id", widgetId);
					// LockScreenSettings is opened before the empty name is written; the id was
					// already stored as 0.
					LockSettings.openActivity(this, LockScreenSettings.class, true);
					LockSettings.putString(this, "key_widget_name", widgetLabel);
				}else{
					// Row 1: allocate an id from the service's host and pass it to the picker,
					// which binds a provider to it.
					int appWidgetId = appWidgetHost.allocateAppWidgetId();
					pickWidgetId = appWidgetId;
					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startActivityForResult(intent, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Rows are ToolItem objects; callers change them in place and then call notifyDataSetChanged.
	 */
	private ToolItem itemAt(int position) {
		return (ToolItem) adapter.getItem(position);
	}
}
