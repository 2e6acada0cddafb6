/*
 * Exposes one InterstitialProxy to the host as a DispatchMap. Each token is mapped to one
 * InterstitialAdapter call, and the arguments are read by position. Only the two query tokens, 5
 * and 7, return a value, a boxed boolean; every other token answers null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

import com.veltatra.client.ads.internals.adviews.interstitial.InterstitialProxy;
import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Map front of one interstitial: 1 init(Activity, Map); 2 destroy; 3 close; 4 show;
 * 5 isHidden -> Boolean; 6 requestAd; 7 isReady -> Boolean.
 */
public class InterstitialEntryMap extends DispatchMap {

    /**
     * One adapter per map instance, so init, show, requestAd and the queries all act on the same
     * interstitial.
     */
    private final InterstitialAdapter interstitial;

    public InterstitialEntryMap() {
        this.interstitial = new InterstitialProxy();
    }

    @Override
    public Object dispatch(int token, ArgsHolder args) {
        switch (token) {
            case 1:
                // Argument 0 must be the Activity and argument 1 the config Map, or the casts
                // throw back to the host.
                interstitial.init((Activity) args.get(0), (Map) args.get(1));
                break;
            case 2:
                interstitial.destroy();
                break;
            case 3:
                interstitial.close();
                break;
            case 4:
                interstitial.show();
                break;
            case 5:
                // The boolean result is autoboxed to Boolean, the type the host receives from the
                // map call.
                return interstitial.isHidden();
            case 6:
                interstitial.requestAd();
                break;
            case 7:
                return interstitial.isReady();
            default:
                Logger.w(String.format("unknown InterstitialEntryMap funcId:%s", token));
                break;
        }
        // An unknown token is logged above and then answered null, like a void call.
        return null;
    }
}
