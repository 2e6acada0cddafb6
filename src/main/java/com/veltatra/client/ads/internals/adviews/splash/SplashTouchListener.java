/*
 * Stores the down and up coordinates of touches on the splash image into the view's tracking
 * object, which click tracking reads.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.view.MotionEvent;
import android.view.View;

class SplashTouchListener implements View.OnTouchListener {

    final SplashAdView splashView;

    SplashTouchListener(SplashAdView splashView) {
        this.splashView = splashView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // tracking is non-null here because it is created in the same step that attaches
                // this listener.
                splashView.tracking.downX = (int) event.getX();
                splashView.tracking.downY = (int) event.getY();

                break;
            case MotionEvent.ACTION_UP:
                splashView.tracking.upX = (int) event.getX();
                splashView.tracking.upY = (int) event.getY();

                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }
}
