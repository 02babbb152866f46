package com.app.free.studio.quick.tool;

import android.os.Build;

/**
 * The API level the app runs on, read once.
 */
public final class Platform {
    /**
     * Same as Build.VERSION.SDK_INT, which does not change while the process runs.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private Platform() {
    }
}
