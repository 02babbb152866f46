/*
 * Builds the main lock screen settings list, keeps row subtitles in step with stored preferences,
 * and routes taps to other settings screens, a reusable dialog, or service and device-admin
 * actions. onCreate fills a list of ToolItem rows and records the positions of rows whose subtitle
 * can change. onSharedPreferenceChanged is registered in onCreate and unregistered in onDestroy;
 * it rewrites those subtitles and starts or stops KeyguardService when related keys change. A row
 * tap hands its title to runWithLoading, and handleTitleAction matches a title against resource
 * strings to pick the action. showDialog sets up one lazily built dialog per title and records its
 * mode in dialogMessage and editingKey, which onClick reads to decide what OK and Cancel do.
 */
package com.app.free.studio.settings;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.customer.SettingListAdapter.SwitchSetting;
import com.app.free.studio.lockscreen.AppLinks;
import com.app.free.studio.lockscreen.KeyguardHelper;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockDeviceAdminReceiver;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class LockScreenSettings extends BaseSettingsActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Ten raw ring sound resources in fixed order, so ring n sits at index n - 1; for example
     * ring_01 is at 0 and ring_10 at 9.
     */
    public final static int[] ringResIds = {
            R.raw.ring_01, R.raw.ring_02, R.raw.ring_03, R.raw.ring_04,
            R.raw.ring_05, R.raw.ring_06, R.raw.ring_07, R.raw.ring_08,
            R.raw.ring_09, R.raw.ring_10,
    };
    /**
     * The single dialog, created on the first showDialog call and reused for every mode; onDestroy
     * dismisses it and sets the field back to null.
     */
    private Dialog dialog;
    /**
     * The dialog's views are looked up once, when the dialog is built; showDialog then changes
     * their visibility and labels for each mode.
     */
    private EditText editText;
    private TextView messageText;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Result of LockSettings.isGlSupported, read in onCreate; when false, the wake row is left out
     * and key_enable_wake is forced to false.
     */
    private boolean wakeSupported;
    private String widgetName;
    /**
     * These fields hold the list positions of rows whose subtitle onSharedPreferenceChanged
     * rewrites, each taken as tools.size() - 1 right after its row is added.
     */
    private int slideStyleIndex;
    private int lockStyleIndex;
    private int unlockSoundIndex;
    private int unlockAnimationIndex;
    private int widgetIndex;
    private int unlockAnimationStyle;
    /**
     * Read once in onCreate, so the notification action toggles against the state at creation, not
     * the current one.
     */
    private boolean notificationEnabled;
    private KeyguardHelper keyguardHelper;
    /**
     * Row title and preference flag used by onItemClick: a tap on a row with this title opens a
     * market page and stores the flag as true.
     */
    private String mLoveLockerApp = "Love Lock Screen";
    private String loveLockerKey = "key_has_intreste_6";
    /**
     * Titles built in onCreate for the PIN and pattern photo rows; handleTitleAction compares taps
     * against them, so they must equal the row titles exactly.
     */
    private String pinCutTitle = "";
    private String patternCutTitle = "";
    /**
     * Network operator name, or empty when there is no TelephonyManager; it is the default text
     * for the operator dialog and is stored when OK is pressed with an empty field.
     */
    private String operatorName = "";
    private int slideStyle = 3;
    /**
     * Preference key the dialog's OK button writes; it is reset to empty on every configured
     * showDialog call and set only for the three editable titles.
     */
    private String editingKey = "";
    private int mCurrentStyle = 0;
    /**
     * Message resource of the dialog's current mode. onClick compares it with
     * dlg_msg_high_priority and disable_system_lock_text to choose the OK and Cancel actions. Rate
     * mode and plain edit mode both use dlg_msg.
     */
    private int dialogMessage = R.string.dlg_msg;
    private Handler promptHandler;
    /**
     * True from when the high-priority prompt is posted until OK or Cancel is pressed; while it is
     * true, further changes of key_high_priority to true post no second prompt.
     */
    private boolean waitingHightPriority = false;
    private Runnable highPriorityPrompt = new Runnable() {
        @Override
        public void run() {

            // Runs on the main thread through promptHandler, so the dialog is created on the UI thread
            // after the posted delay.
            showDialog(getString(R.string.high_priority));

        }
    };

    public LockScreenSettings() {
        // A Handler built with no arguments binds to the looper of the constructing thread, and
        // activities are constructed on the main thread, so posted runnables run there.
        promptHandler = new Handler();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        // The page title shows the stored device name, falling back to the generic settings label
        // when none is stored.
        setPageTitle(LockSettings.getString(this, "key_device_name",
                getString(R.string.action_settings)));
        wakeSupported = LockSettings.isGlSupported(this);
        ListView list = (ListView) findViewById(R.id.list);
        SharedPreferences prefs = LockSettings.getPreferences(this);
        // Registered before the rows are built, so any later write to these preferences reaches
        // onSharedPreferenceChanged while the activity lives.
        prefs.registerOnSharedPreferenceChangeListener(this);
        boolean hasPassword = !"".equals(prefs.getString("key_password", ""));

        mCurrentStyle = LockSettings.getLockStyle(this);
        int unlockSound = LockSettings.getUnlockSound(this);
        slideStyle = LockSettings.getSlideStyle(this);
        unlockAnimationStyle = LockSettings.getUnlockAnimationStyle(this);
        mCurrentStyle = LockSettings.getSecurityMode(this);
        widgetName = LockSettings.getWidgetName(this);

        List<ToolItem> tools = new ArrayList<ToolItem>();
        // The wake row appears only when GL is supported, the device reports OpenGL ES 2.0 or
        // higher (0x20000 packs major 2, minor 0), and the API level is at least 14. Its switch
        // defaults to on from KitKat. In both other paths, key_enable_wake is written as false, so
        // the preference reads false whenever the row is absent.
        if (wakeSupported) {
            ActivityManager am = (ActivityManager) this.getSystemService(this.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            if (info.reqGlEsVersion >= 0x20000 & Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tools.add(new ToolItem(new SwitchSetting("key_enable_wake",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT),
                        ItemType.ARROW, R.string.enable_water, -1));
            } else {
                LockSettings.putBoolean(this,
                        "key_enable_wake", false);
            }
        } else {
            LockSettings.putBoolean(this,
                    "key_enable_wake", false);
        }
        tools.add(new ToolItem(new SwitchSetting("key_enable_animation", true),
                ItemType.ARROW, R.string.live_animation, -1));

        String[] slideStyles = getResources().getStringArray(R.array.slide_style);

        // slideStyle indexes slide_style directly, so a stored value outside the array throws
        // during onCreate.
        String style = slideStyles[slideStyle];
        tools.add(new ToolItem(null, ItemType.TEXT, R.string.lock_style_select,
                getResources().getStringArray(R.array.lock_style)[LockSettings.getLockStyle(this)]));
        // The index is taken right after this row is added, so it stays correct if rows are
        // inserted above it; onSharedPreferenceChanged updates this row when key_ios_style
        // changes.
        lockStyleIndex = tools.size() - 1;
        tools.add(new ToolItem(null, ItemType.TEXT, R.string.slide_style, style));
        slideStyleIndex = tools.size() - 1;

        LockSettings.isBlurSupported(this);

        tools.add(new ToolItem(new SwitchSetting("key_blur_effect",
                true),
                ItemType.ARROW, R.string.blur_effect, -1));
        // Rows built with a null setting store no value of their own; a tap on them is routed by
        // its title through handleTitleAction.
        tools.add(new ToolItem(null, ItemType.SWITCH,
                R.string.customer_color, -1));
        tools.add(new ToolItem(null, ItemType.SWITCH,
                R.string.text_font, -1));
        tools.add(new ToolItem(null, ItemType.SWITCH,
                R.string.text_size, -1));
        tools.add(new ToolItem(null, ItemType.SWITCH,
                R.string.pin_size, -1));
        tools.add(new ToolItem(null, ItemType.SWITCH,
                R.string.display, -1));
        tools.add(new ToolItem(null, ItemType.ARROW,
                R.string.widget, widgetName));
        // Refreshed from LockSettings.getWidgetName when key_widget_name changes.
        widgetIndex = tools.size() - 1;

        tools.add(new ToolItem(null, ItemType.ARROW,
                R.string.lock_text, -1));
        tools.add(new ToolItem(null, ItemType.ARROW,
                R.string.operator_name, -1));
        tools.add(new ToolItem(null, ItemType.SWITCH,
                R.string.device_name, -1));

        tools.add(new ToolItem(new SwitchSetting("enable_vibtate",
                false), ItemType.TEXT,
                R.string.enable_vibrator, -1));

        String unlockString = "";
        // Stored sound indexes above 10 show the fixed label Ring_11 instead of an entry from
        // unlock_sound. For example, 12 shows Ring_11, while 3 shows entry 3 of the array.
        if (unlockSound > 10) {
            unlockString = "Ring_11";
        } else {
            unlockString = getResources().getStringArray(R.array.unlock_sound)[unlockSound];
        }
        tools.add(new ToolItem(null, ItemType.OPTION,
                R.string.title_unlock_sound_setings, unlockString));
        unlockSoundIndex = tools.size() - 1;

        String animationStyle = getResources().getStringArray(R.array.unlock_animation)[unlockAnimationStyle];

        // The unlock animation row, and the assignment of its index, exist only when LockSettings
        // reports the animation as supported.
        if (LockSettings.isUnlockAnimationSupported()) {
            tools.add(new ToolItem(null, ItemType.TEXT,
                    R.string.unlock_animation, animationStyle));
            unlockAnimationIndex = tools.size() - 1;
        }

        String[] cutArray = getResources().getStringArray(R.array.security_settings);
        pinCutTitle = "Pin " + getString(R.string.photo);
        // The pattern photo title joins the last entry of security_settings with the photo label.
        patternCutTitle = cutArray[cutArray.length - 1] + " " + getString(R.string.photo);
        tools.add(new ToolItem(null, ItemType.ARROW, pinCutTitle, -1,
                View.GONE));
        tools.add(new ToolItem(null, ItemType.ARROW, patternCutTitle, -1,
                View.GONE));

        tools.add(new ToolItem(new SwitchSetting("key_pattern_insivible", true), ItemType.ARROW,
                R.string.pattern_invisible, -1));
        tools.add(new ToolItem(new SwitchSetting("key_number", false), ItemType.ARROW,
                R.string.random_pin, -1));
        tools.add(new ToolItem(new SwitchSetting("key_24_time_format", true), ItemType.TEXT,
                R.string.time_format_title, -1));
        tools.add(new ToolItem(new SwitchSetting("key_use_system_status_bar", false), ItemType.TEXT,
                R.string.use_system_status_bar, -1));
        tools.add(new ToolItem(null, ItemType.ARROW, R.string.more, -1));
        // Rows keep their list order, so the recorded indexes match adapter positions.
        list.setAdapter(new SettingListAdapter(tools, LockScreenSettings.this));
        list.setOnItemClickListener(this);

        // Read after the list is built; the operator name feeds only the dialog defaults, not any
        // row subtitle.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            operatorName = telephonyManager.getNetworkOperatorName();
        }

        keyguardHelper = new KeyguardHelper();

        notificationEnabled = LockSettings.isNotificationEnabled();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            setKeyguardState(2);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        setKeyguardState(1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The dialog is dismissed before the field is cleared, so its window is not left
            // showing. The listener is unregistered so later preference writes no longer reach
            // this destroyed activity.
            if (this.dialog != null && dialog.isShowing())
                this.dialog.dismiss();
            LockSettings.getPreferences(this)
                    .unregisterOnSharedPreferenceChangeListener(this);
            this.dialog = null;
            // When the app lock is off but the system keyguard is still disabled, the keyguard is
            // turned back on as the screen closes.
            if (!LockSettings.isLockEnabled(this)) {
                if (LockSettings.isKeyguardDisabled(this)) {
                    LockSettings.reenableKeyguard(this);
                }
            }
            setKeyguardState(3);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void setKeyguardState(int state) {
        if (keyguardHelper != null) {
        }
    }

    @SuppressLint("InlinedApi")
    private synchronized void showDialog(String title) {
        try {
            if (this.dialog == null) {
                this.dialog = new Dialog(this, R.style.IPhoneDialog);
                View view = getLayoutInflater().inflate(R.layout.customer_dialog, null);

                this.editText = (EditText) view.findViewById(R.id.edit_text);
                messageText = (TextView) view.findViewById(R.id.message);

                dialog.setContentView(view);

                this.okButton = (TextView) view.findViewById(R.id.ok);
                this.cancelButton = (TextView) view.findViewById(R.id.cancel);
                this.okButton.setOnClickListener(this);
                this.cancelButton.setOnClickListener(this);
                this.dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            }
            // Configuration runs only when the dialog is not showing, so a second request while it
            // is open is ignored rather than switching its mode.
            if (!this.dialog.isShowing()) {
                // Rate mode shows the message only, with rate and later buttons; onClick
                // recognises it by the OK label text.
                if (title.equals(getString(R.string.dlg_rate_title))) {
                    editText.setVisibility(View.GONE);
                    dialogMessage = R.string.dlg_msg;
                    messageText.setText(dialogMessage);
                    messageText.setVisibility(View.VISIBLE);
                    okButton.setText(R.string.dlg_button_rate);
                    cancelButton.setText(R.string.dlg_button_latter);
                    dialog.setCancelable(true);
                } else if (title.equals(getString(R.string.system_lock))) {

                    // System lock mode shows an explanation with standard OK and Cancel; OK then
                    // opens the system password screen.
                    editText.setVisibility(View.GONE);
                    dialogMessage = R.string.disable_system_lock_text;
                    messageText.setText(dialogMessage);
                    messageText.setVisibility(View.VISIBLE);
                    okButton.setText(android.R.string.ok);
                    cancelButton.setText(android.R.string.cancel);
                    dialog.setCancelable(true);
                } else if (title.equals(getString(R.string.high_priority))) {
                    // High-priority mode uses setCancelable(false), so back or an outside touch
                    // cannot close it. The user must press OK or Cancel, and both clear
                    // waitingHightPriority.
                    dialogMessage = R.string.dlg_msg_high_priority;
                    messageText.setText(dialogMessage);
                    messageText.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    okButton.setText(R.string.ok);
                    cancelButton.setText(R.string.cancel);
                    dialog.setCancelable(false);
                } else {
                    // Any other title gives edit mode, with the text field shown and the message
                    // hidden. Its dialogMessage equals rate mode's, so Cancel tells them apart by
                    // the message view's visibility.
                    dialogMessage = R.string.dlg_msg;
                    editText.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);
                    okButton.setText(R.string.ok);
                    cancelButton.setText(R.string.cancel);
                    dialog.setCancelable(true);
                }

                String text = "";
                this.editingKey = "";
                SharedPreferences prefs = LockSettings.getPreferences(this);

                // The field is prefilled with the stored value. An empty stored device name falls
                // back to the app name, and an empty operator name to the network operator name.
                // The lock text has no empty fallback here.
                if (getString(R.string.device_name).equals(title)) {
                    text = prefs.getString("key_device_name",
                            getString(R.string.app_name));
                    this.editingKey = "key_device_name";
                    if ("".equals(text))
                        text = getString(R.string.app_name);
                } else if (getString(R.string.operator_name).equals(title)) {
                    text = prefs.getString("key_operator_name",
                            operatorName);
                    if ("".equals(text))
                        text = operatorName;
                    this.editingKey = "key_operator_name";
                } else if (getString(R.string.lock_text).equals(title)) {
                    text = prefs.getString("key_lock_text", getString(LockSettings.getDefaultLockTextRes(this)));
                    this.editingKey = "key_lock_text";
                }
                // For titles with no matching key, the field and editingKey stay empty, so OK
                // writes none of the three keys.
                editText.setText(text);
                ((TextView) dialog.findViewById(R.id.title)).setText(title);
                // The title view is set on every show, since the same dialog serves all modes.
                dialog.show();
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public final void handleTitleAction(final String text) {

        // Each branch compares the title with a resource string, and the first match wins, so two
        // resources with equal text would always take the earlier branch.
        if (getString(R.string.app_name).equals(text)) {

            openActivityDelayed(SimpleSettings.class);

        } else if (getString(R.string.pre_lock_title).equals(text)) {
            // Starts KeyguardService with the boolean extra extra_preview set to true.
            Intent intent = new Intent(this, KeyguardService.class);
            intent.putExtra("extra_preview", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } else if (getString(R.string.system_lock).equals(text)) {
            showDialog(getString(R.string.system_lock));
        }

        else if (getResources().getString(R.string.security_settings_title).equals(text)) {
            // Picks the screen by security mode: 0 opens SecuritySettings, 1 opens PasswordVerify,
            // and 2 opens PatternVerify. Any other value keeps the SecuritySettings default. The
            // static CutView values and LockPatternView.cutMode are set before openActivity, so
            // they are in place when the new screen starts.
            int mCutType = LockSettings.getSecurityMode(this);
            Class<?> cls = SecuritySettings.class;
            switch (mCutType) {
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
            }
            LockSettings.openActivity(this, cls, false);
        } else if (pinCutTitle.equals(text)) {
            // Both photo rows open PhotoSettings and differ only in the static CutView values set
            // just before. Those values use the stored key_default or key_pattern_default, which
            // is 2 when unset.
            CutView.setValues(true, LockSettings.getInt(this, "key_default",
                    2), false, true, true);
            LockSettings.openActivity(this, PhotoSettings.class, false);

        } else if (patternCutTitle.equals(text)) {
            CutView.setValues(true, LockSettings.getInt(this, "key_pattern_default",
                    2), false, false, false);
            LockSettings.openActivity(this, PhotoSettings.class, false);
        } else if (getString(R.string.lock_style_select).equals(text)) {
            LockSettings.openActivity(this, LockStyleSelect.class, false);
        } else if (getString(R.string.pin_size).equals(text)) {
            LockSettings.openActivity(this, PinSizeSettings.class, false);
        } else if (getString(R.string.slide_style).equals(text)) {
            LockSettings.openActivity(this, SlideStyleSelect.class, false);
        } else if (getString(R.string.title_unlock_sound_setings).equals(text)) {
            LockSettings.openActivity(this, UnlockSoundSettings.class, false);
        } else if (getString(R.string.unlock_animation).equals(text)) {
            LockSettings.openActivity(this, UnlockAnimaton.class, false);
        }
        else if (getString(R.string.notification_center).equals(text)) {
            LockSettings.openActivity(this, NotificationCenter.class, false);
        } else if (getString(R.string.widget).equals(text)) {
            LockSettings.openActivity(this, WidgetSettings.class, false);
        }

        else if (getResources().getString(R.string.share_to).equals(text)) {
            AppLinks.shareApp(this);
        } else if (getResources().getString(R.string.rate_this).equals(text)) {
            // Stores key_rate before the store opens; OK in rate mode sets the same flag.
            LockSettings.putBoolean(this, "key_rate", true);
            AppLinks.rateApp(this);
        } else if (getResources().getString(R.string.more_app).equals(text)) {
            AppLinks.openMoreApps(this);
        } else if (getString(R.string.replace_wallpaper).equals(text)) {
            LockSettings.openActivity(this, WallpaperSetings.class, false);
        } else if (getString(R.string.customer_color).equals(text)) {
            LockSettings.openActivity(this, ColorSettings.class, false);
        } else if (getString(R.string.text_size).equals(text)) {
            LockSettings.openActivity(this, TextSizeSettings.class, false);
        } else if (getString(R.string.text_font).equals(text)) {
            LockSettings.openActivity(this, TextFontSelect.class, false);
        }

        else if (getString(R.string.notification).equals(text)) {
            // Chooses disable or enable from the flag read in onCreate.
            if (notificationEnabled)
                NotificationAccess.disable(this);
            else
                NotificationAccess.enable(this);
        } else if (getString(R.string.display).equals(text)) {
            LockSettings.openActivity(this, DisplaySettings.class, false);
        } else if (getString(R.string.more).equals(text)) {
            LockSettings.openActivity(this, MoreSettings.class, false);
        } else if (!getString(R.string.theme_select).equals(text)) {
            showDialog(text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The title is read back from the row's text view, so it must match the resource strings
        // that handleTitleAction compares.
        String title = ((TextView) view.findViewById(R.id.textValue)).getText()
                .toString();
        // On a switch row the tap flips the switch, which stores its key.
        View toggle = view.findViewById(R.id.ios_switch);
        if (toggle.getVisibility() == View.VISIBLE) {
            toggle.performClick();
            return;
        }
        // The mroe_apps title is ignored; the love locker title opens its market page and stores
        // loveLockerKey; every other title goes to runWithLoading.
        if (!title.equals(getString(R.string.mroe_apps))) {
            if (title.equals(mLoveLockerApp)) {
                AppLinks.openMarket(this, "com.app.free.studio.love.locker");
                LockSettings.putBoolean(this, loveLockerKey, true);
            } else {
                runWithLoading(title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                // A tap on the title view closes the screen.
                finish();
                break;
            case R.id.ok:
                // Every OK path dismisses first and clears waitingHightPriority, so a later change
                // of key_high_priority to true can post a new prompt.
                this.dialog.dismiss();
                waitingHightPriority = false;
                // Rate mode is recognised by the OK label rather than by dialogMessage, because
                // rate mode and edit mode share dlg_msg.
                if (((TextView) v).getText().toString()
                        .equals(getString(R.string.dlg_button_rate))) {
                    LockSettings.putBoolean(this, "key_rate", true);
                    AppLinks.rateApp(this);
                    finish();
                } else {

                    if (dialogMessage == R.string.dlg_msg_high_priority) {
                        // OK in high-priority mode starts KeyguardService with the FOREGROUND
                        // action.
                        Intent service_intent = new Intent(
                                "com.app.free.studio.FOREGROUND");
                        service_intent.setClass(this, KeyguardService.class);
                        startService(service_intent);
                    } else if (dialogMessage == R.string.disable_system_lock_text) {
                        // Opens the system screen for setting a new device password; an exception,
                        // such as no activity handling the action, is only logged.
                        try {
                            Intent it = new Intent();
                            it.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                            startActivity(it);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } catch (Exception se) {
                            se.printStackTrace();
                        }
                    } else if (!"".equals(this.editText.getText().toString())) {
                        // Non-empty text is stored under editingKey, and a new device name also
                        // retitles the page at once.
                        LockSettings.putString(this, editingKey,
                                this.editText.getText().toString());
                        if ("key_device_name".equals(editingKey))
                            setPageTitle(editText.getText().toString());
                    } else {
                        // Empty text stores the default for the key: the default lock text
                        // resource, the app name for the device name, or the operator name for the
                        // operator. For example, clearing the device name field and pressing OK
                        // stores the app name.
                        String text = "";
                        if ("key_lock_text"
                                .equals(editingKey)) {
                            text = getString(LockSettings
                                    .getDefaultLockTextRes(this));
                        } else if ("key_device_name"
                                .equals(editingKey)) {
                            text = getString(R.string.app_name);
                        } else if ("key_operator_name"
                                .equals(editingKey)) {
                            text = operatorName;
                        }
                        LockSettings.putString(this, editingKey, text);
                    }
                }
                break;
            case R.id.cancel:
                this.dialog.dismiss();
                waitingHightPriority = false;
                // Cancel in high-priority mode turns key_high_priority off, which runs the off
                // branch of onSharedPreferenceChanged, then redraws the list.
                if (dialogMessage == R.string.dlg_msg_high_priority) {
                    LockSettings.putBoolean(this, "key_high_priority",
                            false);
                    ListView list = (ListView) findViewById(R.id.list);
                    BaseAdapter adapter = ((BaseAdapter) list.getAdapter());
                    adapter.notifyDataSetChanged();
                } else if (dialogMessage == R.string.dlg_msg &&
                        messageText.getVisibility() == View.VISIBLE)
                    finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Each branch below rereads the stored value, writes it as the subtitle of the row
        // recorded in onCreate, and calls notifyDataSetChanged so the list redraws. Keys are
        // matched exactly as spelled.
        ListView list = (ListView) findViewById(R.id.list);
        BaseAdapter adapter = ((BaseAdapter) list.getAdapter());
        if (key.equals("key_password") || key.equals("lock_pattern")) {
            mCurrentStyle = LockSettings.getSecurityMode(this);
            int cutStyle = LockSettings.getSecurityModeIndex(this, mCurrentStyle);
            String[] cutArray = getResources().getStringArray(R.array.security_settings);
            String currentStyle = cutArray[cutStyle];
            ToolItem item = (ToolItem) adapter.getItem(0);
            item.subtitleText = currentStyle;
            adapter.notifyDataSetChanged();

        } else if (key.equals("key_ios_style")) {
            int index = LockSettings.getLockStyle(this);
            String currentStyle = getResources().getStringArray(R.array.lock_style)[index];
            ToolItem item = (ToolItem) adapter.getItem(lockStyleIndex);
            item.subtitleText = currentStyle;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_slide_stye")) {
            slideStyle = LockSettings.getSlideStyle(this);
            String currentStyle = getResources().getStringArray(R.array.slide_style)[slideStyle];
            ToolItem item = (ToolItem) adapter.getItem(slideStyleIndex);
            item.subtitleText = currentStyle;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_unlokc_sound")) {
            int index = LockSettings.getUnlockSound(this);
            String currentStyle = "";
            // Same rule as in onCreate, so the row shows the same label at creation and after a
            // change.
            if (index > 10) {
                currentStyle = "Ring_11";
            } else {
                currentStyle = getResources().getStringArray(R.array.unlock_sound)[index];
            }
            ToolItem item = (ToolItem) adapter.getItem(unlockSoundIndex);
            item.subtitleText = currentStyle;
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_unlock_animation_style")) {

            unlockAnimationStyle = LockSettings.getUnlockAnimationStyle(this);
            String currentStyle = getResources().getStringArray(R
                    .array.unlock_animation)[unlockAnimationStyle];
            ToolItem item = (ToolItem) adapter.getItem(unlockAnimationIndex);
            item.subtitleText = currentStyle;
            adapter.notifyDataSetChanged();

        } else if (key
                .equals("key_widget_name")) {
            ToolItem item = (ToolItem) adapter.getItem(widgetIndex);
            item.subtitleText = LockSettings.getWidgetName(this);
            adapter.notifyDataSetChanged();
        } else if (key.equals("key_time_format")) {
            // the list shows nothing that depends on the time format
        } else if (key.equals("key_high_priority")) {
            // On: posts the prompt 300 ms later, first removing any pending copy so at most one is
            // queued. Off: restarts KeyguardService with the BACKGROUND action on API 18 and up,
            // or FOREGROUND below that.
            if (LockSettings.getBoolean(this,
                    "key_high_priority", false)) {
                if (!waitingHightPriority) {
                    waitingHightPriority = true;
                    promptHandler.removeCallbacks(highPriorityPrompt);
                    promptHandler.postDelayed(highPriorityPrompt, 300);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, KeyguardService.class);
                // Build.VERSION.SDK is the API level as a string, parsed here before the
                // comparison.
                if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    intent.setAction("com.app.free.studio.BACKGROUND");
                else
                    intent.setAction("com.app.free.studio.FOREGROUND");
                startService(intent);
            }
        } else if (key.equals("key_enable_screen")) {
            Intent intent = new Intent();
            intent.setClass(this, KeyguardService.class);

            // With the screen lock turned off, KeyguardService is stopped, and the device admin
            // receiver is removed when the stored admin state is above 0. Turning it on starts the
            // service. A missing key counts as on.
            if (!LockSettings.getBoolean(this,
                    "key_enable_screen", true)) {
                stopService(intent);

                if (LockSettings.getDeviceAdminState(this) > 0) {
                    ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE))
                            .removeActiveAdmin(new ComponentName(this, LockDeviceAdminReceiver.class));
                }

            } else {
                startService(intent);
            }
        }
    }
}
