/*
 * Records the down and up coordinates of touches on a banner page into the container's shared
 * tracking object, which click tracking later reads.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {

    final BannerContainer container;

    BannerTouchListener(BannerContainer container) {
        this.container = container;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                container.tracking.downX = (int) event.getX();
                container.tracking.downY = (int) event.getY();

                break;
            case MotionEvent.ACTION_UP:
                container.tracking.upX = (int) event.getX();
                container.tracking.upY = (int) event.getY();

                break;
        }
        // Returning false leaves the event unconsumed, so the page's click listener still fires.
        return false;
    }
}
