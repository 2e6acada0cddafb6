package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.ViewPager;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

    final InfiniteViewPager pager;

    /**
     * Every callback is empty, so attaching this listener has no effect on paging or on
     * auto-scroll.
     */
    BannerPageChangeListener(InfiniteViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
