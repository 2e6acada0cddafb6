/*
 * Connects the SDK's NativeAdAdapter interface to NativeAdLoader. create reads the ad id under
 * "native_adId" and wraps the map under "native_sdkListener" in an SdkListener. It builds a loader
 * only if none exists yet, so later create calls keep the first one. load forwards to the loader
 * and does nothing before a successful create.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.app.Activity;

import com.veltatra.client.ads.internals.sdkbridge.NativeAdAdapter;
import com.veltatra.client.ads.internals.sdkbridge.SdkListener;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

public class NativeAdPlugin implements NativeAdAdapter{
    private NativeAdLoader loader;

    @Override
    public void create(Activity activity, Map conf) {
        // Runs before conf is read, so attach happens even when the lines below throw and the
        // failure is only logged.
        AdClickHandler.getInstance(activity).attach(activity);
        try {
            String zoneId = (String) conf.get("native_adId");
            SdkListener listener = new SdkListener((Map) conf.get("native_sdkListener"));
            if (loader == null) {
                loader = new NativeAdLoader(activity, zoneId, listener);
            }
        } catch (Throwable e) {
            Logger.w(String.format("create NativeAd failed %s", e.getMessage()));
        }
    }
    @Override
    public void load() {
        if(loader != null) {
            loader.load();
        }
    }
}
