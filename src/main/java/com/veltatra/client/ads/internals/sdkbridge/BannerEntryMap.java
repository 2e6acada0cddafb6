/*
 * Exposes one BannerAd to the host as a DispatchMap. Each numbered token calls one AdLifecycle
 * method, and the arguments are read by position from ArgsHolder. Only token 6 returns something,
 * the view; every other call, known or not, answers null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

import com.veltatra.client.ads.internals.adviews.banner.BannerAd;
import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Map front of one banner: 1 loadAd(Activity, Map); 2 destroy; 3 pause; 4 resume; 5 refresh;
 * 6 getView -> View.
 */
public class BannerEntryMap extends DispatchMap {

    /**
     * Created with the map and kept for its whole life, so every token acts on the same banner.
     */
    private final AdLifecycle banner;

    public BannerEntryMap() {
        this.banner = new BannerAd();
    }

    @Override
    public Object dispatch(int token, ArgsHolder args) {
        switch (token) {
            case 1:
                // Argument 0 must be the Activity and argument 1 the Map; other types fail with
                // ClassCastException back to the host.
                banner.loadAd((Activity) args.get(0), (Map) args.get(1));
                break;
            case 2:
                banner.destroy();
                break;
            case 3:
                banner.pause();
                break;
            case 4:
                banner.resume();
                break;
            case 5:
                banner.refresh();
                break;
            case 6:
                return banner.getView();
            // An unknown token is only logged and then answered with null, the same as a void
            // call.
            default:
                Logger.w(String.format("unknown BannerEntryMap funcId:%s", token));
                break;
        }
        return null;
    }
}
