/*
 * Shows battery level and charging state, signal strength, operator name and a wifi icon in a row
 * of child views, each gated by shared preferences. initialize creates the battery and signal
 * monitors only when a related preference is on. onFinishInflate binds the child views and applies
 * visibility, fonts and colour. onAttachedToWindow registers the monitors with this view as
 * listener and starts a StatusLoadTask, which fetches the operator name and wifi state in the
 * background and applies them afterwards. Monitor callbacks post messages 100 and 101 to a handler
 * that swaps icons on the view's thread. onDetachedFromWindow sets the detached flag the task
 * checks and unregisters the monitors.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.monitor.BatteryMonitor;
import com.app.free.studio.monitor.SignalMonitor;
import com.app.free.studio.stars.lock.R;

import java.lang.reflect.Method;

public class StatusBarView extends RelativeLayout implements BatteryMonitor.Listener, SignalMonitor.Listener {

    /**
     * Indexed by signal level 0 to 4; readSignalLevel keeps its result within that range, so the
     * lookup cannot overrun.
     */
    private static final int[] signalIcons = {
            R.drawable.phone_signal_1, R.drawable.phone_signal_2, R.drawable.phone_signal_3, R.drawable.signal_4, R.drawable.phone_signal_4
    };
    /**
     * Seven battery icons indexed 0 to 6 by the level bands in the handler.
     */
    private static final int[] batteryIcons = {
            R.drawable.battery_10, R.drawable.battery_20, R.drawable.battery_35, R.drawable.battery_50, R.drawable.battery_75, R.drawable.battery_90, R.drawable.battery_full
    };

    /**
     * Charging counterparts in the same order; they are swapped in for batteryIcons when the
     * status is charging.
     */
    private static final int[] chargingIcons = {
            R.drawable.battery_10_green,
            R.drawable.battery_20_green,
            R.drawable.battery_35_green,
            R.drawable.battery_50_green,
            R.drawable.battery_75_green,
            R.drawable.battery_90_green,
            R.drawable.battery_full_green
    };

    private Context context;
    private StatusLoadTask statusTask;
    private BatteryMonitor batteryMonitor;
    private SignalMonitor operatorMonitor;
    /**
     * Set on detach and read by StatusLoadTask both in the background and in onPostExecute to skip
     * work.
     */
    private boolean detached = false;
    private Handler handler;

    private TextView batteryText;
    private TextView operatorText;

    private ImageView wifiIcon;
    private ImageView batteryIcon;
    private ImageView signalIcon;
    private ImageView chargeIcon;

    /**
     * Besides controlling batteryIcon visibility, this gates whether the charge icon may appear.
     */
    private boolean batteryDisplay;
    private boolean signalAvailable;
    /**
     * True on API 14 and above; otherwise the handler always shows the full-strength signal icon.
     */
    private boolean useLevelGetters;

    public StatusBarView(Context context) {
        super(context);
        // 100: battery update (arg1 = status, arg2 = level), 101: signal strength update
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                int resId;
                switch (msg.what) {
                    case 100:
                        int status = msg.arg1;
                        int level = msg.arg2;
                        int[] icons = batteryIcons;
                        // Charging switches icon sets and shows the charge icon only when battery
                        // display is on; any other status hides it.
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                            icons = chargingIcons;
                            if (StatusBarView.this.batteryDisplay) {
                                StatusBarView.this.chargeIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            StatusBarView.this.chargeIcon.setVisibility(View.GONE);
                        }

                        // Bands use strict comparisons: level 96 gives index 6, 50 gives index 3,
                        // 21 gives index 2 and 10 gives index 0.
                        if (level > 95) {
                            resId = icons[6];
                        } else if (level > 85) {
                            resId = icons[5];
                        } else if (level > 60) {
                            resId = icons[4];
                        } else if (level > 35) {
                            resId = icons[3];
                        } else if (level > 20) {
                            resId = icons[2];
                        } else if (level > 10) {
                            resId = icons[1];
                        } else {
                            resId = icons[0];
                        }

                        // Shows the raw level with a percent sign, for example "50%".
                        StatusBarView.this.batteryText.setText(level + "%");
                        StatusBarView.this.batteryIcon.setImageResource(resId);
                        break;
                    case 101:
                        SignalStrength signal = (SignalStrength) msg.obj;
                        // When the signal is not available, a fixed icon is shown whatever the
                        // reported strength.
                        if (StatusBarView.this.signalAvailable) {
                            // With useLevelGetters off or a null signal the level is always 4. A
                            // non-GSM signal reads getCdmaLevel, a GSM one getLevel.
                            int signalLevel = StatusBarView.this.useLevelGetters && signal != null ? (signal != null && !signal.isGsm() ? 1 : 0) != 0 ? StatusBarView.readSignalLevel(signal, "getCdmaLevel") : StatusBarView.readSignalLevel(signal, "getLevel") : 4;
                            // signalLevel is always 0 to 4 here, either from readSignalLevel or
                            // the fixed 4.
                            resId = StatusBarView.signalIcons[signalLevel];
                        } else {
                            resId = R.drawable.phone_signal_5;
                        }
                        StatusBarView.this.signalIcon.setImageResource(resId);
                }
            }
        };
        this.initialize(context);
    }

    /**
     * Constructor used for layout inflation; it builds the same handler as the one-argument
     * constructor, so any change to message handling must be made in both.
     */
    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 100: battery update (arg1 = status, arg2 = level), 101: signal strength update
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                int resId;
                switch (msg.what) {
                    case 100:
                        int status = msg.arg1;
                        int level = msg.arg2;
                        int[] icons = batteryIcons;
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                            icons = chargingIcons;
                            if (StatusBarView.this.batteryDisplay) {
                                StatusBarView.this.chargeIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            StatusBarView.this.chargeIcon.setVisibility(View.GONE);
                        }

                        if (level > 95) {
                            resId = icons[6];
                        } else if (level > 85) {
                            resId = icons[5];
                        } else if (level > 60) {
                            resId = icons[4];
                        } else if (level > 35) {
                            resId = icons[3];
                        } else if (level > 20) {
                            resId = icons[2];
                        } else if (level > 10) {
                            resId = icons[1];
                        } else {
                            resId = icons[0];
                        }

                        StatusBarView.this.batteryText.setText(level + "%");
                        StatusBarView.this.batteryIcon.setImageResource(resId);
                        break;
                    case 101:
                        SignalStrength signal = (SignalStrength) msg.obj;
                        if (StatusBarView.this.signalAvailable) {
                            // Same level choice as the other constructor: 4 unless level getters
                            // are enabled and a signal is present.
                            int signalLevel = StatusBarView.this.useLevelGetters && signal != null ? (signal != null && !signal.isGsm() ? 1 : 0) != 0 ? StatusBarView.readSignalLevel(signal, "getCdmaLevel") : StatusBarView.readSignalLevel(signal, "getLevel") : 4;
                            resId = StatusBarView.signalIcons[signalLevel];
                        } else {
                            resId = R.drawable.phone_signal_5;
                        }
                        StatusBarView.this.signalIcon.setImageResource(resId);
                }
            }
        };
        this.initialize(context);
    }

    /**
     * Each monitor is created when either of its two preferences is on, and both default to true.
     * A null monitor is skipped on attach and detach, and a null signal monitor leaves the
     * operator name unset.
     */
    private void initialize(Context context) {
        this.context = context;
        SharedPreferences preferences = LockSettings.getPreferences(this.context);
        if (preferences.getBoolean("key_battery_display", true) || preferences.getBoolean("key_battery_percent", true)) {
            batteryMonitor = new BatteryMonitor();
        }
        if (preferences.getBoolean("key_signal_display", true) || preferences.getBoolean("key_operator_display", true)) {
            operatorMonitor = new SignalMonitor();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read once here; both the handler and StatusLoadTask use it to decide the signal icon.
        signalAvailable = LockSettings.isSignalAvailable(this.context);
        SharedPreferences preferences = LockSettings.getPreferences(this.context);
        batteryIcon = (ImageView) this.findViewById(R.id.battery);
        chargeIcon = (ImageView) this.findViewById(R.id.charge_on);
        batteryDisplay = preferences.getBoolean("key_battery_display", true);
        batteryIcon.setVisibility(batteryDisplay ? View.VISIBLE : View.GONE);
        batteryText = (TextView) this.findViewById(R.id.battery_value);
        wifiIcon = (ImageView) this.findViewById(R.id.wifi);
        if (preferences.getBoolean("key_battery_percent", true)) {
            batteryText.setVisibility(View.VISIBLE);
            FontHelper.applyFont(this.context, "key_battery_font", batteryText, true);
        } else {
            batteryText.setVisibility(View.GONE);
        }

        signalIcon = (ImageView) this.findViewById(R.id.signal);
        if (!preferences.getBoolean("key_signal_display", true)) {
            // StatusLoadTask later sets this icon's visibility again from the same preference and
            // signal availability.
            signalIcon.setVisibility(GONE);
        }
        operatorText = (TextView) this.findViewById(R.id.operator);
        if (!preferences.getBoolean("key_operator_display", true)) {
            operatorText.setVisibility(View.GONE);
        } else {
            FontHelper.applyFont(this.context, "key_operator_font", operatorText, false);
        }
        FontHelper.applyFont(this.context, "key_battery_font", batteryText, true);
        // Defaults to opaque white (0xFFFFFFFF) when no colour is stored.
        batteryText.setTextColor(LockSettings.getInt(this.context, "key_battery_color", 0xFFFFFFFF));
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing with
        // ICE_CREAM_SANDWICH (14).
        useLevelGetters = Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(operatorMonitor != null){
            // Registering makes this view the callback target, so updates then arrive through
            // onSignalStrengthsChanged and onBatteryChanged.
            operatorMonitor.setListener(this);
            operatorMonitor.register(this.context);
        }
        // A fresh task is created on every attach, because an AsyncTask instance can be executed
        // only once.
        statusTask = new StatusLoadTask();
        statusTask.execute();
        if(batteryMonitor != null){
            batteryMonitor.setListener(this);
            batteryMonitor.register(this.context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before unregistering so a task still running sees it and skips its UI updates.
        this.detached = true;
        try {
            if(batteryMonitor != null){
                batteryMonitor.unregister(this.context);
            }
            if(operatorMonitor != null){
                operatorMonitor.unregister();
            }
            if (statusTask != null && statusTask.getStatus() == AsyncTask.Status.FINISHED) {
                statusTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBatteryChanged(int status, int level) {
        // Dropping an undelivered battery message means a burst of changes applies only the newest
        // one.
        handler.removeMessages(100);
        handler.obtainMessage(100, status, level).sendToTarget();
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signal) {
        // Null signals are dropped here; otherwise only the latest pending signal message is kept.
        if (signal != null) {
            handler.removeMessages(101);
            handler.obtainMessage(101, signal).sendToTarget();
        }
    }

    // Calls a hidden level getter of SignalStrength by reflection; falls back to the full level 4.
    private static int readSignalLevel(SignalStrength signal, String methodName) {
        if(signal != null){
            try {
                // getDeclaredMethod finds only methods declared by SignalStrength itself. A
                // missing method or a failing call is printed, and the method then returns 4.
                Method method = SignalStrength.class.getDeclaredMethod(methodName);
                method.setAccessible(true);
                int level = (Integer) method.invoke(signal);
                // Any out-of-range result maps to 4, so -1 or 5 both give the full-strength icon
                // index.
                if(level > 4 || level < 0){
                    return 4;
                }
                return level;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 4;
    }

    /**
     * Fetches the operator name and wifi state in doInBackground. onPostExecute then applies them
     * on the main thread, which sees the fields written in the background.
     */
    final class StatusLoadTask extends AsyncTask<Void, Void, Void> {
        private String operatorName;
        private boolean wifiEnabled;
        /**
         * Explicit reference to the enclosing view, used for its views, context and detached flag.
         */
        private StatusBarView owner = StatusBarView.this;

        @Override
        protected final Void doInBackground(Void[] params) {
            return fetchStatus();
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // No views are touched once the owner has been detached.
            if(!owner.detached){
                try {
                    // A non-empty fetched name shows operator text. A stored key_operator_name
                    // overrides it, since the fetched name is only the default.
                    if (this.operatorName != null && !this.operatorName.equals("")) {
                        SharedPreferences preferences = LockSettings.getPreferences(this.owner.context);
                        if (preferences.getBoolean("key_operator_display", true)) {
                            String text = preferences.getString("key_operator_name", operatorName);
                            this.owner.operatorText.setText(text);
                            this.owner.operatorText.setVisibility(View.VISIBLE);
                            this.owner.operatorText.setTextColor(LockSettings.getInt(this.owner.context, "key_operator_text_color", 0xFFFFFFFF));
                        }
                        // The signal icon needs both its preference and signal availability,
                        // whatever onFinishInflate set earlier.
                        if (preferences.getBoolean("key_signal_display", true) && this.owner.signalAvailable) {
                            this.owner.signalIcon.setVisibility(View.VISIBLE);
                        } else {
                            this.owner.signalIcon.setVisibility(View.GONE);
                        }
                    } else {
                        // With no operator name, both the operator text and signal icon are
                        // hidden. If key_has_init is not yet set, key_show_more is stored as
                        // false.
                        this.owner.operatorText.setVisibility(View.GONE);
                        this.owner.signalIcon.setVisibility(View.GONE);
                        if (!LockSettings.getBoolean(this.owner.context, "key_has_init", false)) {
                            LockSettings.putBoolean(this.owner.context, "key_show_more", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The wifi icon is only ever made visible here, never hidden, so its starting
                // visibility comes from the layout.
                if (this.owner.wifiIcon != null && this.wifiEnabled && LockSettings.getBoolean(this.owner.context, "key_wifi_display", true)) {
                    this.owner.wifiIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        private Void fetchStatus() {
            try {
                // Skips the reads when already detached. operatorName stays null if no signal
                // monitor exists, which leads onPostExecute to hide the operator views.
                if (!owner.detached) {
                    if(owner.operatorMonitor != null){
                        this.operatorName = owner.operatorMonitor.getOperatorName();
                    }
                    this.wifiEnabled = LockSettings.isWifiEnabled(this.owner.context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
