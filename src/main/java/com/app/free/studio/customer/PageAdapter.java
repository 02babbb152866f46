package com.app.free.studio.customer;

import android.view.View;

/**
 * Supplies the pages of a PageHost, in the style of the old support PagerAdapter: the adapter adds
 * each page view to the container itself and returns the object that stands for the page.
 */
public abstract class PageAdapter {

    /** Number of pages. */
    public abstract int getCount();

    /** Adds the page at position to container and returns the object that stands for it. */
    public abstract Object instantiateItem(View container, int position);

    /** Removes the page at position from container. */
    public abstract void destroyItem(View container, int position);

    /** Whether view is the page view of object (as instantiateItem returned it). */
    public abstract boolean isViewFromObject(View view, Object object);
}
