package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

/**
 * Native ad entry, driven by NativeEntryMap.
 */
public interface NativeAdAdapter {

    /**
     * Token 1 of NativeEntryMap; load is token 3.
     */
    void create(Activity activity, Map conf);

    void load();
}
