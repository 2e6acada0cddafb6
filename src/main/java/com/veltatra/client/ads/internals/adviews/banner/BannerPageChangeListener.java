package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.ViewPager;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

    final InfiniteViewPager pager;

    /**
     * Hands each page change on to the listener set through setOnPageChangeListener, and when the
     * pager comes to rest outside the middle repeats, asks the handler to move it back.
     */
    BannerPageChangeListener(InfiniteViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pager.userPageChangeListener != null) {
            pager.userPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pager.userPageChangeListener != null) {
            pager.userPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pager.userPageChangeListener != null) {
            pager.userPageChangeListener.onPageScrollStateChanged(state);
        }
        int item = pager.getCurrentItem();
        if (state == ViewPager.SCROLL_STATE_IDLE && (item < InfiniteViewPager.PagerMath.getLowerBound(pager)
                || item > InfiniteViewPager.PagerMath.getUpperBound(pager))) {
            pager.mHandler.obtainMessage(2, item, 0).sendToTarget();
        }
    }

}
