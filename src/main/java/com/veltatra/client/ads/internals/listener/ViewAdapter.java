package com.veltatra.client.ads.internals.listener;

import android.view.View;

import com.veltatra.client.ads.internals.entity.AdConfig;

/**
 * Events of one native ad: onClick reports a click (config holds the touch points, or null),
 * onShown reports a show.
 */
public interface ViewAdapter {

    void onClick(View view, AdConfig config);

    void onShown(View view);
}
