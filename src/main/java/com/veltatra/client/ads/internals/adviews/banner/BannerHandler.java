/*
 * Drives the infinite pager's auto-scroll on the handler's thread: message 1 moves one page ahead
 * and schedules the next tick, while message 2 jumps without animation to the normalized
 * equivalent of the position in arg1.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.os.Handler;
import android.os.Message;

/**
 * 动态处理自动播放事件
 *
 *
 */
class BannerHandler extends Handler {

    final InfiniteViewPager pager;

    BannerHandler(InfiniteViewPager pager){
        super();
        this.pager=pager;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:    //启动自动播放
                pager.scrollToNext();
                pager.startAutoScroll();
                break;

            // arg1 carries the position at which the page change listener saw the pager come to
            // rest outside the middle repeats.
            case 2:    //自动播放微调
                pager.setCurrentItemRaw(InfiniteViewPager.PagerMath.normalizePosition(pager, msg.arg1), false);
        }
    }
}
