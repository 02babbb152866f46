package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

/**
 * Asks for the current PIN before SecuritySettings opens. The right PIN opens it and closes this
 * screen; a wrong one shakes and empties the dots and the screen stays.
 */
public class PasswordVerify extends Activity implements PinEntry.Listener {

    private String password;
    private TextView prompt;
    private PinEntry pinEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_pin);
        // The stored PIN's length sets how many digits PinEntry takes.
        password = LockSettings.getString(this, "key_password", "");
        prompt = (TextView) findViewById(R.id.sec_prompt);
        prompt.setText(R.string.label_enter_passcode);
        pinEntry = new PinEntry(getWindow().getDecorView(), password.length(), this);
    }

    @Override
    public void onPinEntered(String pin) {
        // Exact match of the whole string.
        if (pin.equals(password)) {
            LockSettings.openActivity(this, SecuritySettings.class, true);
        } else {
            prompt.setText(R.string.sec_wrong_pin);
            pinEntry.shake();
        }
    }
}
