package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The support ViewPager (through ViewPagerHost), reporting to a listener of page scrolls and
 * selections only.
 */
public class CustomerViewPager extends ViewPagerHost {

    /**
     * Only scrolls and selections are passed on; changes of scroll state are not.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    public CustomerViewPager(Context context) {
        super(context);
    }

    /** Passes ViewPager's scroll and selection reports on to listener. */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // The listener is dereferenced in every callback, so it must not be null. ViewPager holds
        // one such listener, so this replaces any earlier one.
        setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }
}
