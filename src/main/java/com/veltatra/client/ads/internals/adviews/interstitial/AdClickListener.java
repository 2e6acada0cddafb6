/*
 * Handles a tap on the interstitial image. It reports the click through the tracker along with the
 * touch points the view recorded, notifies the host listener, and then hands the material's
 * interaction type, click URL and app package to AdClickHandler. When the material is null, a tap
 * does nothing.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.view.View;

import com.veltatra.client.ads.internals.api.tracking.AdTracker;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdClickHandler;

/*package*/
class AdClickListener implements View.OnClickListener {
    final MobileAdProto530.MaterialMeta meta;
    final InterstitialAdView adView;
    final AdTracker tracker;
    final MobileAdProto530.Ad ad;

    AdClickListener(InterstitialAdView adView, MobileAdProto530.MaterialMeta matMeta, AdTracker adTracker, MobileAdProto530.Ad ad) {
        this.adView = adView;
        meta = matMeta;
        tracker = adTracker;
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        if (meta == null) {
            return;
        }
        if (tracker != null) {
            // clickInfo already holds this tap's down and up points, because the touch listener
            // runs before the click is delivered.
            tracker.trackClick(adView.clickInfo);
        }
        if (adView.listener != null) {
            adView.listener.onClick();
        }
        AdClickHandler.handleClick(adView.context, meta.getInteractionType(), meta.getClickUrl(), meta.getAppPackage(), ad, adView.clickInfo);
    }
}
