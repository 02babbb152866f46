package com.app.free.studio.notifycation;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Base observer for system-setting changes (notification access); subclasses decide what a change
 * refreshes. Callbacks run on the given handler's thread.
 */
public class ContentChangeObserver extends ContentObserver {

    /**
     * Adds no behaviour of its own; onChange does nothing until a subclass overrides it.
     */
    public ContentChangeObserver(Handler handler) {
        super(handler);
    }
}
