package com.veltatra.client.ads.internals.listener;

/**
 * Events of a landing web view: scrolled to (l, t), page loaded, load progress in percent.
 */
public interface EventHandler {

    void onScrollChanged(int l, int t);

    void onPageLoaded();

    void onProgressChanged(int progress);
}
