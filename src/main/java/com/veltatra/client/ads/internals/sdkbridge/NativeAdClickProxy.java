/*
 * Lets the host act on one native ad through numbered calls that all go to a NativeAdTracker set
 * beforehand. Token 1 returns the ad's data as JSON. Tokens 2 and 3 report a view's impression and
 * click and answer null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import org.json.JSONObject;

import com.veltatra.client.ads.internals.adviews.nativead.NativeAdTracker;
import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * The host's handle on one native ad: 1 getDataJson -> JSONObject; 2 reportShown(View);
 * 3 reportClick(View, JSONObject with down_x, down_y, up_x, up_y, or null).
 */
public class NativeAdClickProxy extends DispatchMap {

    /**
     * Has no value until setTracker is called, and dispatch uses it without a check, so setTracker
     * must run before the first call.
     */
    private NativeAdTracker tracker;

    public void setTracker(NativeAdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Object dispatch(int token, ArgsHolder args) {
        switch (token) {
            case 1:
                // The JSON object is handed to the host as the tracker returns it.
                return tracker.getDataJson();
            case 2:
                tracker.reportShown((View) args.get(0));
                break;
            case 3:
                // Argument 1 may be null when no touch coordinates were recorded; it is cast and
                // passed on unchanged.
                tracker.reportClick((View) args.get(0), (JSONObject) args.get(1));
                break;
            default:
                Logger.w(String.format("unknown NativeAdClickProxy funcId:%s", token));
                break;
        }
        return null;
    }
}
