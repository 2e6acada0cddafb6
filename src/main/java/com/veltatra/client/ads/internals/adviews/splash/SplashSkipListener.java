/*
 * Records a close event when a tracker exists and tells the listener to hide; it neither hides the
 * view nor stops the countdown itself.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.view.View;

class SplashSkipListener implements View.OnClickListener {
    final SplashAdView splashView;

    SplashSkipListener(SplashAdView splashView) {
        this.splashView = splashView;
    }

    @Override
    public void onClick(View v) {
        if (splashView.adTracker != null)
            splashView.adTracker.trackClose();
        if (splashView.listener != null)
            splashView.listener.onHide();
    }
}
