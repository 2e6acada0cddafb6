package com.veltatra.client.ads.internals.listener;

import android.view.View;

import com.veltatra.client.ads.internals.entity.AdConfig;

/**
 * Events of one native ad: bind reports a click (config holds the touch points, or null), unbind
 * reports a show.
 */
public interface ViewAdapter {

    void bind(View view, AdConfig config);

    void unbind(View view);
}
