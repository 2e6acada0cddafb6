package com.veltatra.client.ads.internals.adviews.interstitial;

import android.view.MotionEvent;
import android.view.View;

/*package*/
class TouchListener implements View.OnTouchListener {
    final InterstitialAdView adView;

    TouchListener(InterstitialAdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adView.clickInfo.downX = (int) motionEvent.getX();
                adView.clickInfo.downY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                adView.clickInfo.upX = (int) motionEvent.getX();
                adView.clickInfo.upY = (int) motionEvent.getY();
                break;
        }

        // Returns false so the click listener still receives the click.
        return false;
    }
}
