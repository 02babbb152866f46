/*
 * Runs the lock screen's main settings screen. onCreate builds a list of ToolItem rows, starts the
 * lock service when the lock is enabled and asks for camera and overlay permissions; on the
 * accessibility path it also registers settingsObserver for system setting changes. Row taps go
 * through onItemClick, which either flips a row's switch or passes the row title to
 * runWithLoading, and handleTitleAction maps titles to navigation or to the shared dialog.
 * showEditDialog records its mode in dialogMessageRes and the preference to write in
 * pendingPrefKey, and onClick reads both when a dialog button is pressed. Preference changes and
 * notification access changes flow back into the list through onSharedPreferenceChanged and
 * updateNotificationItem, which patch rows at securityIndex and notificationIndex.
 */
package com.app.free.studio.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.AppLinks;
import com.app.free.studio.lockscreen.KeyguardHelper;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockDeviceAdminReceiver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.ContentChangeObserver;
import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;

import java.util.ArrayList;

public class SimpleSettings extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	  /**
	   * A row whose text equals this opens a market page in onItemClick and sets the
	   * installFlagKey preference to true.
	   */
	  private String promoAppTitle;
	  private String installFlagKey;
	  private int securityMode;
	  private TextView messageView;
	  private Dialog dialog;
	  private TextView okButton;
	  private EditText editText;
	  private boolean notificationEnabled;
	  private KeyguardHelper screenHelper;
	  /**
	   * Adapter position of the security row, computed while the list is built because the
	   * optional live wallpaper row shifts it.
	   */
	  private int securityIndex;
	  /**
	   * Adapter position of the notification row; updateNotificationItem uses it to find the row
	   * to patch.
	   */
	  private int notificationIndex;
	  private String operatorName;
	  /**
	   * Preference key that OK in the edit dialog writes; showEditDialog sets it from the dialog
	   * title.
	   */
	  private String pendingPrefKey;
	  private TextView cancelButton;
	  /**
	   * Records which dialog mode showEditDialog last set up; onClick compares it with R.string
	   * values to decide what OK and Cancel do.
	   */
	  private int dialogMessageRes;
	  /**
	   * Read once in onCreate. It picks between listener-service detection and the accessibility
	   * check, and decides whether settingsObserver is registered and later unregistered.
	   */
	  private boolean useNotificationListener;
	  private boolean glSupported;
	  /**
	   * Service component passed to NotificationAccess.isEnabled; onCreate may replace it with one
	   * in this app's own package.
	   */
	  private ComponentName notificationComponent;
	  /**
	   * Posted by SSettingsObserver on refreshHandler; it calls updateNotificationItem on that
	   * handler's thread.
	   */
	  Runnable refreshTask;
	  
	  public SimpleSettings(){
		  promoAppTitle = "Firefly Lock Screen";
		  installFlagKey = "is_install";
		  operatorName = "";
		  pendingPrefKey = "";
		  securityMode = 0;
		  dialogMessageRes = R.string.dlg_msg;
		  notificationComponent = new ComponentName("com.app.free.studio.firefly.locker", "com.app.free.studio.notifycation.NotificationService");
		  refreshTask = new Runnable() {
			  @Override
			  public final void run() {
				  updateNotificationItem();
			  }
		  };
		  settingsObserver = new SSettingsObserver(this, handler);
	  }
	  
	  /**
	   * Rechecks notification access and patches the notification row's subtitle only when the
	   * state differs from notificationEnabled, so repeated calls with no change leave the list
	   * untouched. It relies on onCreate having set the adapter and notificationIndex.
	   */
	  private void updateNotificationItem() {
	    boolean isEnable;
	    if (useNotificationListener) {
	      isEnable = NotificationListenerServiceImp.getInstance() != null;
	    } else {
	      isEnable = NotificationAccess.isEnabled(notificationComponent, this);
	    }
	    if (notificationEnabled != isEnable) {
	      notificationEnabled = isEnable;
	      // Rows are fetched back through getItem and changed in place; notifyDataSetChanged makes
	      // the list redraw them.
	      BaseAdapter adapter = (BaseAdapter) ((ListView) findViewById(R.id.list)).getAdapter();
	      ToolItem item = (ToolItem) adapter.getItem(notificationIndex);
	      item.subtitleResId = notificationEnabled ? R.string.notification_on : R.string.notification_off;
	      adapter.notifyDataSetChanged();
	    }
	  }
	  
	  /**
	   * Created when the activity object is built, so it is bound to the looper of the thread
	   * constructing the activity. SSettingsObserver removes and reposts refreshTask on it.
	   */
	  Handler refreshHandler = new Handler();

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    markAdsLoaded(true);
	    try {
	      Class.forName("android.os.AsyncTask");
	    } catch (Throwable th) {
	    }
	    super.onCreate(savedInstanceState);
	    // Close the screen shortly when the native check fails
	    if (new Native().getRType(this) <= 0) {
	    	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 3000L);
	    }

	    setPageTitle(LockSettings.getString(this, "key_device_name", getString(R.string.app_name)));
	    // Below JELLY_BEAN_MR2, key_hidh is forced to true once; later runs see it set and skip
	    // the write.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && !LockSettings.getBoolean(this, "key_hidh", false)) {
	      LockSettings.putBoolean(this, "key_hidh", true);
	    }
	    AppLinks.init(this);
	    glSupported = LockSettings.isGlSupported(this);
	    // On a first run (key_first_running still true, its default) kek_new_notify is set;
	    // onBackPressed is what clears key_first_running.
	    if (LockSettings.getBoolean(this, "key_first_running", true)) {
	      LockSettings.putBoolean(this, "kek_new_notify", true);
	    }
	    // Starts KeyguardService only when LockSettings.isLockEnabled holds; see startLockService.
	    startLockService();
	    findViewById(R.id.mainView).setVisibility(View.VISIBLE);
	    final ListView listView = (ListView) findViewById(R.id.list);
	    findViewById(R.id.title).setOnClickListener(this);
	    findViewById(R.id.mainView).setOnClickListener(this);
	    LockSettings.getPreferences(this).registerOnSharedPreferenceChangeListener(this);
	    securityMode = LockSettings.getSecurityMode(this);
	    ArrayList arrayList = new ArrayList();
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.TEXT, R.string.pre_lock_title, -1));
	    // The SwitchSetting ties this row's switch to key_enable_screen, default true;
	    // onSharedPreferenceChanged starts or stops the lock service when it flips.
	    arrayList.add(new ToolItem(new SettingListAdapter.SwitchSetting("key_enable_screen", true), SettingListAdapter.ItemType.ARROW, R.string.enable_screen_title, -1));
	    // key_enable_wake is forced off in three cases: GL is unsupported, the device reports
	    // reqGlEsVersion below 131072, or it runs below ICE_CREAM_SANDWICH. Otherwise the stored
	    // value is left as is.
	    if (glSupported) {
	      ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	      if (am.getDeviceConfigurationInfo().reqGlEsVersion < 131072 || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        LockSettings.putBoolean(this, "key_enable_wake", false);
	      }
	    } else {
	      LockSettings.putBoolean(this, "key_enable_wake", false);
	    }
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH, R.string.system_lock, -1));
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH, R.string.replace_wallpaper, -1));
	    if (LockSettings.isLiveWallpaperAvailable(this)) {
	      arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH, R.string.live_wallpaper, -1));
	    }
	    // The subtitle is the security_settings array entry that LockSettings.getSecurityModeIndex
	    // picks for the current mode; onSharedPreferenceChanged replaces it when key_password or
	    // lock_pattern changes.
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.ARROW, R.string.security_settings_title, getResources().getStringArray(R.array.security_settings)[LockSettings.getSecurityModeIndex(this, securityMode)]));
	    // Taken as size - 1 right after the add. With the live wallpaper row the security row is
	    // position 5 and the notification row 6; without it they are 4 and 5.
	    securityIndex = arrayList.size() - 1;
	    if (useNotificationListener) {
	      notificationEnabled = NotificationListenerServiceImp.getInstance() != null;
	    } else {
	      notificationComponent = new ComponentName(getPackageName(), "com.app.free.studio.notifycation.NotificationService");
	      notificationEnabled = NotificationAccess.isEnabled(notificationComponent, this);
	    }
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.OPTION, R.string.notification, notificationEnabled ? R.string.notification_on : R.string.notification_off));
	    notificationIndex = arrayList.size() - 1;
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.ARROW, R.string.notification_center, -1));
	    arrayList.add(new ToolItem(new SettingListAdapter.SwitchSetting("ky_hide_noty", false), SettingListAdapter.ItemType.ARROW, R.string.hide_noty_content, -1));
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.TEXT, R.string.action_settings, -1));
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.TEXT, R.string.share_to, -1));
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.ARROW, R.string.rate_this, -1));
	    arrayList.add(new ToolItem(null, SettingListAdapter.ItemType.SWITCH, R.string.more_app, -1));
	    listView.setAdapter(new SettingListAdapter(arrayList, this));
	    
	    listView.setOnItemClickListener(this);
	    screenHelper = new KeyguardHelper();
	    try {
	      // On M and later there are two paths. If the camera is already granted or key_flash
	      // records an earlier answer, the overlay prompt comes next. Otherwise CAMERA is
	      // requested with request code 1, and onRequestPermissionsResult follows up with the
	      // overlay prompt.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED || LockSettings.getBoolean(this, "key_flash", false)) {
	          requestOverlayPermission();
	        } else {
	          requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
	        }
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    useNotificationListener = LockSettings.useNotificationListener();
	    // The observer path covers accessibility-based detection only; with the listener service,
	    // onResume does the recheck instead.
	    if (!useNotificationListener) {
	      ContentChangeObserver observer = settingsObserver;
	      ContentResolver contentResolver = getContentResolver();
	      contentResolver.registerContentObserver(Settings.Secure.getUriFor("accessibility_enabled"), false, observer);
	      contentResolver.registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), false, observer);
	    }
	  }

	  private final ContentChangeObserver settingsObserver;

	@TargetApi(Build.VERSION_CODES.M)
	  private void requestOverlayPermission() {
	    // Opens the overlay permission screen for this package only while the permission is
	    // missing. Request code 0 comes back to onActivityResult, which just calls super.
	    if (!Settings.canDrawOverlays(this)) {
	      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
	      intent.setData(Uri.parse("package:" + getPackageName()));
	      startActivityForResult(intent, 0);
	      Toast.makeText(this, R.string.toast_permission, Toast.LENGTH_LONG).show();
	    }
	  }
	  
	  @Override
	  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    try {
	      // shouldShowRequestPermissionRationale is false both after a grant and after a permanent
	      // denial. In either case key_flash then keeps onCreate from asking for CAMERA again.
	      if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
	        LockSettings.putBoolean(this, "key_flash", true);
	      }
	      requestOverlayPermission();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	  }
	  
	  @Override
	  protected void onResume() {
	    super.onResume();
	    try {
	      setScreenState(2);
	      // Only the listener path is rechecked here, since no content observer is registered for
	      // it.
	      if (useNotificationListener) { 
	        boolean isEnabled = NotificationListenerServiceImp.getInstance() != null; 
	        if (notificationEnabled != isEnabled) { 
	          updateNotificationItem();
	        }
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  
	  @Override
	  protected void onPause() {
	    setScreenState(1);
	    super.onPause();
	  }
	  
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    try {
	      // The dialog is dismissed before the activity goes away so its window does not outlive
	      // the activity.
	      if (dialog != null && dialog.isShowing()) {
	        dialog.dismiss();
	      }
	      LockSettings.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	      dialog = null;
	      // Cleanup runs only when the lock is disabled and LockSettings reports there is
	      // something to clean.
	      if (!LockSettings.isLockEnabled(this) && LockSettings.needsCleanup(this)) {
	        LockSettings.cleanup(this);
	      }
	      setScreenState(3);

	      // Uses the same condition as the registration in onCreate, so the observer is
	      // unregistered exactly when it was registered.
	      if (!useNotificationListener) {
	        getContentResolver().unregisterContentObserver(settingsObserver);
	      }	            
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  
	  private void setScreenState(int state) {
	    if (screenHelper != null) {
	    }
	  }
	  
	  /**
	   * Builds the dialog and its views once, then reuses them; each call made while the dialog is
	   * hidden reconfigures it for the given title. It does nothing if the dialog is already
	   * showing, and any exception is printed and swallowed.
	   */
	  private synchronized void showEditDialog(String title) {
	    String text = "";
	    try {
	      if (dialog == null) {
	        dialog = new Dialog(this, R.style.IPhoneDialog);
	        View dialogView = getLayoutInflater().inflate(R.layout.customer_dialog, null);
	        editText = (EditText) dialogView.findViewById(R.id.edit_text);
	        messageView = (TextView) dialogView.findViewById(R.id.message);
	        dialog.setContentView(dialogView);
	        okButton = (TextView) dialogView.findViewById(R.id.ok);
	        cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
	        okButton.setOnClickListener(this);
	        cancelButton.setOnClickListener(this);
	        dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
	      }
	      if (!dialog.isShowing()) {
	        // The rate and edit modes both set dlg_msg. Only the rate mode shows messageView, and
	        // onClick checks that on Cancel to tell them apart.
	        if (title.equals(getString(R.string.dlg_rate_title))) {
	          editText.setVisibility(View.GONE);
	          dialogMessageRes = R.string.dlg_msg;
	          messageView.setText(dialogMessageRes);
	          messageView.setVisibility(View.VISIBLE);
	          okButton.setText(R.string.dlg_button_rate);
	          cancelButton.setText(R.string.dlg_button_latter);
	          dialog.setCancelable(true);
	        } else if (title.equals(getString(R.string.system_lock))) {
	          editText.setVisibility(View.GONE);
	          dialogMessageRes = R.string.disable_system_lock_text;
	          messageView.setText(dialogMessageRes);
	          messageView.setVisibility(View.VISIBLE);
	          okButton.setText(android.R.string.ok);
	          cancelButton.setText(android.R.string.cancel);
	          dialog.setCancelable(true);
	        } else if (title.equals(getString(R.string.high_priority))) {
	          dialogMessageRes = R.string.dlg_msg_high_priority;
	          messageView.setText(dialogMessageRes);
	          messageView.setVisibility(View.VISIBLE);
	          editText.setVisibility(View.GONE);
	          okButton.setText(R.string.ok);
	          cancelButton.setText(R.string.cancel);
	          dialog.setCancelable(false);
	        } else {
	          dialogMessageRes = R.string.dlg_msg;
	          editText.setVisibility(View.VISIBLE);
	          messageView.setVisibility(View.GONE);
	          okButton.setText(R.string.ok);
	          cancelButton.setText(R.string.cancel);
	          dialog.setCancelable(true);
	        }
	        SharedPreferences sharedPreferences = LockSettings.getPreferences(this);
	        // Prefill rules: a stored empty device name falls back to app_name, an empty operator
	        // name falls back to operatorName, and the lock text defaults to the resource from
	        // LockSettings.getDefaultLockTextRes. pendingPrefKey names the key OK will write.
	        if (getString(R.string.device_name).equals(title)) {
	          String key = "key_device_name";
	          text = sharedPreferences.getString(key, getString(R.string.app_name));
	          pendingPrefKey = key;
	          if ("".equals(text)) {
	            text = getString(R.string.app_name);
	          }
	        } else if (getString(R.string.operator_name).equals(title)) {
	          String key = "key_operator_name";
	          text = sharedPreferences.getString(key, operatorName);
	          if ("".equals(text)) {
	            text = operatorName;
	          }
	          pendingPrefKey = key;
	        } else if (getString(R.string.lock_text).equals(title)) {
	          text = sharedPreferences.getString("key_lock_text", getString(LockSettings.getDefaultLockTextRes(this)));
	          pendingPrefKey = "key_lock_text";
	        }
	        editText.setText(text);
	        ((TextView) dialog.findViewById(R.id.title)).setText(title);
	        dialog.show();
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  
	  /**
	   * Maps a row title to its action by comparing it in order with string resources. A title
	   * that matches none opens showEditDialog with that title.
	   */
	  @Override
	  public final void handleTitleAction(String title) {
	    if (getString(R.string.pre_lock_title).equals(title)) {
	      // With overlay permission, or below M, the preview runs in KeyguardService through
	      // extra_preview. Otherwise an activity shows it: ScreenOreo on API 26 exactly,
	      // ScreenActivity on every other level.
	      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
	        Intent intent = new Intent(this, KeyguardService.class);
	        intent.putExtra("extra_preview", true);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startService(intent);
	      } else {
	        Intent intent = new Intent(this, Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ScreenOreo.class : ScreenActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        startActivity(intent);
	      }
	    } else if (getString(R.string.system_lock).equals(title)) {
	      showEditDialog(getString(R.string.system_lock));
	    } else if (getResources().getString(R.string.security_settings_title).equals(title)) {
	      Class cls;
	      // Mode 1 opens PasswordVerify and mode 2 opens PatternVerify, each after setting static
	      // CutView state (and, for mode 2, LockPatternView.cutMode) before launch. Mode 0 and any
	      // other value open SecuritySettings directly.
	      switch (LockSettings.getSecurityMode(this)) {
	        case 0:
	          cls = SecuritySettings.class;
	          break;
	        case 1:
	          CutView.setValues(false, 2, false, true, false);
	          cls = PasswordVerify.class;
	          break;
	        case 2:
	          CutView.setValues(false, 2, false, false, false);
	          LockPatternView.cutMode = false;
	          cls = PatternVerify.class;
	          break;
	        default:
	          cls = SecuritySettings.class;
	          break;
	      }
	      LockSettings.openActivity(this, cls, false);
	    } else if (getString(R.string.notification_center).equals(title)) {
	      LockSettings.openActivity(this, NotificationCenter.class, false);
	    } else if (getString(R.string.notification).equals(title)) {
	      if (useNotificationListener) {
	          NotificationAccess.openListenerSettings(this);
	      } else {
	        NotificationAccess.openAccessibilitySettings(this);
	      }
	    } else if (getString(R.string.action_settings).equals(title)) {
	      LockSettings.openActivity(this, LockScreenSettings.class, false);
	    } else if (getResources().getString(R.string.share_to).equals(title)) {
	      AppLinks.shareApp(this);
	    } else if (getResources().getString(R.string.rate_this).equals(title)) {
	      // key_rate is stored before launching, so onBackPressed no longer asks for a rating.
	      LockSettings.putBoolean(this, "key_rate", true);
	      AppLinks.rateApp(this);
	    } else if (getResources().getString(R.string.more_app).equals(title)) {
	      AppLinks.openMoreApps(this);
	    } else if (getString(R.string.replace_wallpaper).equals(title)) {
	      LockSettings.openActivity(this, WallpaperSetings.class, false);
	    } else if (getString(R.string.live_wallpaper).equals(title)) {
	      Intent intent = new Intent();
	      intent.putExtra("key_gl_wpaper_style", true);
	      intent.setClass(this, UnlockWSettings.class);
	      startActivity(intent);
	      overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    } else {
	      showEditDialog(title);
	    }
	  }
	  
	  /**
	   * From O on, the service is started with startForegroundService, and the platform then
	   * requires it to call startForeground shortly after. Earlier levels use a plain
	   * startService.
	   */
	  @TargetApi(Build.VERSION_CODES.O)
	  private void startLockService() {
	    if (LockSettings.isLockEnabled(this)) {
	      Intent intent = new Intent(this, KeyguardService.class);
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        startForegroundService(intent);
	      } else {
	        startService(intent);
	      }
	    }
	  }
	  
	  @Override
	  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	    // The row's text doubles as its identity; it is compared with string resources here and in
	    // handleTitleAction.
	    String title = ((TextView) view.findViewById(R.id.textValue)).getText().toString();
	    // On a switch row the tap flips the switch, which stores its key.
	    View toggle = view.findViewById(R.id.ios_switch);
	    if (toggle.getVisibility() == View.VISIBLE) {
	      toggle.performClick();
	      return;
	    }
	    // The mroe_apps row has no action.
	    if (title.equals(getString(R.string.mroe_apps))) {
	      return;
	    }
	    // The promo row opens its market page and records installFlagKey instead of going through
	    // runWithLoading.
	    if (title.equals(promoAppTitle)) {
	      AppLinks.openMarket(this, "com.funme.shimeji");
	      LockSettings.putBoolean(this, installFlagKey, true);
	      return;
	    }
	    runWithLoading(title);
	  }
	  
	  @Override
	  public void onClick(View view) {
	    // Serves the title, the main view and both dialog buttons. The title closes the screen,
	    // mainView opens a market page, and ids matching none of them are ignored.
	    int id = view.getId();
	    if (id != R.id.title) {
	      if (id != R.id.ok) {
	        if (id != R.id.cancel) {
	          if (id == R.id.mainView) {
	            AppLinks.openMarket(this, "com.funme.shimeji");
	          }
	          return;
	        }
	        // Cancel has three outcomes. On the high-priority dialog it turns key_high_priority
	        // off and refreshes the list. On the rate dialog (dlg_msg with the message shown) it
	        // closes the screen. On the edit dialog it only dismisses it.
	        dialog.dismiss();
	        if (dialogMessageRes == R.string.dlg_msg_high_priority) {
	          LockSettings.putBoolean(this, "key_high_priority", false);
	          ((BaseAdapter) ((ListView) findViewById(R.id.list)).getAdapter()).notifyDataSetChanged();
	        } else if (dialogMessageRes == R.string.dlg_msg && messageView.getVisibility() == View.VISIBLE) {
	          finish();
	        }
	      } else {
	        dialog.dismiss();
	        // The rate dialog is recognised by the OK button's text rather than by
	        // dialogMessageRes, since the edit dialog also uses dlg_msg.
	        if (((TextView) view).getText().toString().equals(getString(R.string.dlg_button_rate))) {
	          LockSettings.putBoolean(this, "key_rate", true);
	          AppLinks.rateApp(this);
	          finish();
	          return;
	        }
	        if (dialogMessageRes == R.string.dlg_msg_high_priority) {
	          Intent intent = new Intent("com.app.free.studio.FOREGROUND");
	          intent.setClass(this, KeyguardService.class);
	          startService(intent);
	        } else if (dialogMessageRes == R.string.disable_system_lock_text) {
	          try {
	            Intent intent = new Intent();
	            intent.setAction("android.app.action.SET_NEW_PASSWORD");
	            startActivity(intent);
	            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	          } catch (Exception e) {
	            e.printStackTrace();
	          }
	        } else if (!"".equals(editText.getText().toString())) {
	          LockSettings.putString(this, pendingPrefKey, editText.getText().toString());
	          if ("key_device_name".equals(pendingPrefKey)) {
	            ((TextView) findViewById(R.id.title)).setText(editText.getText().toString());
	          }
	        } else {
	          // Empty input resets the key to its default; for example, a cleared device name
	          // stores app_name again.
	          String str = "";
	          if ("key_lock_text".equals(pendingPrefKey)) {
	            str = getString(LockSettings.getDefaultLockTextRes(this));
	          } else if ("key_device_name".equals(pendingPrefKey)) {
	            str = getString(R.string.app_name);
	          } else if ("key_operator_name".equals(pendingPrefKey)) {
	            str = operatorName;
	          }
	          LockSettings.putString(this, pendingPrefKey, str);
	        }
	      }
	    } else {
	      finish();
	    }
	  }
	  
	  @Override
	  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    BaseAdapter adapter = (BaseAdapter) ((ListView) findViewById(R.id.list)).getAdapter();
	    if (key.equals("key_password") || key.equals("lock_pattern")) {
	      // A new password or pattern can change the security mode, so the subtitle at
	      // securityIndex is recomputed from it.
	      securityMode = LockSettings.getSecurityMode(this);
	      ((ToolItem) adapter.getItem(securityIndex)).subtitleText = getResources().getStringArray(R.array.security_settings)[LockSettings.getSecurityModeIndex(this, securityMode)];
	      adapter.notifyDataSetChanged();
	    } else if (key.equals("key_device_name")) {
	      setPageTitle(LockSettings.getString(this, "key_device_name", getString(R.string.app_name)));
	    } else if (key.equals("key_enable_screen")) {
	      Intent intent = new Intent();
	      intent.setClass(this, KeyguardService.class);
	      // Turning the lock off stops KeyguardService and, when the device admin state is above
	      // 0, removes this app's admin receiver. Turning it on goes through startLockService,
	      // which rechecks isLockEnabled.
	      if (!LockSettings.getBoolean(this, "key_enable_screen", true)) {
	        stopService(intent);
	        if (LockSettings.getDeviceAdminState(this) > 0) {
	          ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(new ComponentName(this, LockDeviceAdminReceiver.class));
	        }
	      } else {
	        startLockService();
	      }
	    }
	  }
	  
	  @Override
	  public void onBackPressed() {
	    // Until key_rate is set, the first back press only clears key_first_running and closes;
	    // every later one shows the rate dialog and keeps the screen open. Once key_rate is set,
	    // back just closes, and if anything throws, the default back handling runs.
	    try {
	      boolean rate = LockSettings.getBoolean(this, "key_rate", false);
	      if (!rate) {
	        boolean first = LockSettings.getBoolean(this, "key_first_running", true);
	        if (first) {
	          LockSettings.putBoolean(this, "key_first_running", false);
	        } else {
	          showEditDialog(getString(R.string.dlg_rate_title));
	          return;
	        }
	      }
	      finish();
	    } catch (Exception e) {
	      e.printStackTrace();
	      super.onBackPressed();
	    }
	  }
}
