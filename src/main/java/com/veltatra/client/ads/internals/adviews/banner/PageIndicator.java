package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a ViewPager; it receives the pager's page changes and hands them on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds to the pager, whose page changes this indicator then receives.
     */
    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    /**
     * This is where the pager's page changes are handed on.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
