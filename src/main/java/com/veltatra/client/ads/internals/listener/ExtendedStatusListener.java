package com.veltatra.client.ads.internals.listener;

/**
 * AdSplashListener plus onLoaded, which the interstitial calls once an ad reply has arrived.
 */
public interface ExtendedStatusListener extends AdSplashListener {

    void onLoaded();
}
