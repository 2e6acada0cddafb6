/*
 * Handles clicks on a clickable splash image. When a listener is set and the stored response holds
 * a first ad, it tracks the click with the recorded touch coordinates. It then passes the ad's
 * first material to the shared click handler with its interaction type, URL and package, and tells
 * the listener.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.view.View;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdClickHandler;

class SplashClickListener implements View.OnClickListener {

    final SplashAdView splashView;

    SplashClickListener(SplashAdView splashView) {
        this.splashView = splashView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored entirely, including the tracking and the click
        // handling.
        if (splashView.listener != null
                && splashView.response != null
                && splashView.response.getAdsCount() > 0
                && splashView.response.getAds(0) != null) {
            MobileAdProto530.Ad ad = splashView.response.getAds(0);
            MobileAdProto530.MaterialMeta mi = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
            if (mi != null) {
                if (splashView.adTracker != null) {
                    // tracking holds the coordinates recorded by SplashTouchListener, which is
                    // attached together with this listener.
                    splashView.adTracker.trackClick(splashView.tracking);
                }
                AdClickHandler.handleClick(splashView.mContext,
                        mi.getInteractionType(),
                        mi.getClickUrl(),
                        mi.getAppPackage(),
                        splashView.response.getAds(0), splashView.tracking);
            }
            // onClick is reported whenever the listener and response checks pass, even if the
            // first material was missing.
            splashView.listener.onClick();
        }

    }
}
