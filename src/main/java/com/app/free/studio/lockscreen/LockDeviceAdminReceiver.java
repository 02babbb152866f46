package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin the settings ask the user to enable; with it LockManagerView can turn the
 * screen off through DevicePolicyManager.lockNow. Its policy (force-lock) is declared in
 * res/xml/device_admin.xml.
 */
public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
