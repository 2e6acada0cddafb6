/*
 * Exposes one NativeAdPlugin loader to the host as a DispatchMap. create must receive the Activity
 * and config before load asks for ads. Every token answers null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

import com.veltatra.client.ads.internals.adviews.nativead.NativeAdPlugin;
import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Map front of one native ad loader: 1 create(Activity, Map); 2 destroy (nothing to release);
 * 3 load.
 */
public class NativeEntryMap extends DispatchMap {

    private final NativeAdAdapter nativeAd;

    public NativeEntryMap() {
        this.nativeAd = new NativeAdPlugin();
    }

    @Override
    public Object dispatch(int token, ArgsHolder args) {
        switch (token) {
            case 1:
                nativeAd.create((Activity) args.get(0), (Map) args.get(1));
                break;
            // Token 2 is accepted on purpose and does nothing, so a destroy call is not logged as
            // an unknown token.
            case 2:
                break;
            case 3:
                nativeAd.load();
                break;
            default:
                Logger.w(String.format("unknown NativeEntryMap funcId:%s", token));
                break;
        }
        // Results of load reach the host through the listeners it configured, not through this
        // return value.
        return null;
    }
}
