/*
 * Closes the owning interstitial when its close button is tapped, which hides it, reports the
 * close and clears the loaded ads.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.view.View;

/*package*/
class CloseClickListener implements View.OnClickListener {
    final InterstitialAdView adView;

    CloseClickListener(InterstitialAdView adView) {
        this.adView = adView;
    }
    @Override
    public void onClick(View view) {
        adView.close();
    }
}
