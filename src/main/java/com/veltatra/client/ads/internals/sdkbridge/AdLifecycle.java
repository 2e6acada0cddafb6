/*
 * Lifecycle of one banner ad: load it into an activity, pause, resume, refresh, destroy, and
 * expose its view.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * Banner entry, driven by BannerEntryMap.
 */
public interface AdLifecycle {

    void loadAd(Activity activity, Map parameters);

    void destroy();

    void pause();

    void resume();

    void refresh();

    View getView();
}
