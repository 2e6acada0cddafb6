/*
 * Runs every scroll animation for the duration given at construction, ignoring the duration each
 * caller asks for.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 以固定时长执行滚动动画的Scroller
 *
 */
class FixedSpeedScroller extends Scroller {

    private int duration = 450;

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration parameter is discarded, so a scroller built with 450 animates every scroll
        // in 450 ms.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
