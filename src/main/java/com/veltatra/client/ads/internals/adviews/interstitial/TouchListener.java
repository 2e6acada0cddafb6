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
                adView.clickInfo.minWidth = (int) motionEvent.getX();
                adView.clickInfo.minHeight = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                adView.clickInfo.maxWidth = (int) motionEvent.getX();
                adView.clickInfo.maxHeight = (int) motionEvent.getY();
                break;
        }

        return false;
    }
}
