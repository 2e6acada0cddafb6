/*
 * Lifecycle of one interstitial ad, called by token from InterstitialEntryMap; only isHidden and
 * isReady return values.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

/**
 * Interstitial entry, driven by InterstitialEntryMap.
 */
public interface InterstitialAdapter {

    void init(Activity activity, Map config);

    void destroy();

    void close();

    void show();

    boolean isHidden();

    void requestAd();

    boolean isReady();
}
