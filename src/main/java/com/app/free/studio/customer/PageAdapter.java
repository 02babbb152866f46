package com.app.free.studio.customer;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Supplies the pages of a PageHost: a support PagerAdapter whose destroyItem needs no page object.
 */
public abstract class PageAdapter extends PagerAdapter {

    /** Removes the page at position from container. */
    public abstract void destroyItem(View container, int position);

    /**
     * ViewPager calls this form, and the page object is dropped here. Subclasses must find the
     * page from the position alone.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        destroyItem(container, position);
    }
}
