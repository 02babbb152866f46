package com.app.free.studio.lockscreen;

/**
 * The settings screens keep one while they run. This app never disables the system keyguard (the
 * system lock row asks the user to turn it off instead), so there is nothing for it to hold or
 * give back.
 */
public class KeyguardHelper {
}
