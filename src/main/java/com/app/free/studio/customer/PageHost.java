package com.app.free.studio.customer;

import android.content.Context;

/**
 * The lock screen's own pager (slide styles 0 and 1): a CustomerViewPager whose paging the lock
 * screen can switch off while a page is being dragged.
 */
public class PageHost extends CustomerViewPager {

    /**
     * Adds no behaviour to CustomerViewPager.
     */
    public PageHost(Context context) {
        super(context);
    }
}
