/*
 * Relays one rendered ad's view events to its ViewAdapter, which NativeAdLoader sets to a
 * NativeAdData. reportShown forwards only the first show: it is synchronized and sets the shown
 * flag, so later calls return early. reportClick turns optional JSON touch data into an AdConfig.
 * bindCreationData keeps the creation data and parses its render JSON, which getDataJson returns.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.view.View;

import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.entity.AdCreationData;
import com.veltatra.client.ads.internals.listener.ViewAdapter;
import com.veltatra.client.ads.internals.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdTracker {
    private AdCreationData creationData;
    private JSONObject dataJson;
    /**
     * Never reset, so each tracker reports at most one show in its lifetime.
     */
    private volatile boolean shown;

    private ViewAdapter listener;

    public NativeAdTracker() {
    }

    public synchronized void reportShown(View view) {
        if(shown) {
            return;
        }
        shown = true;

        // NativeAdData fires trackDisplay in onShown.
        if (listener != null) {
            listener.onShown(view);
        }
        Logger.log("native ad onShown");
    }

    /**
     * Not deduplicated; every call is forwarded. For example,
     * {"down_x":10,"down_y":20,"up_x":12,"up_y":22} becomes an AdConfig with those four values.
     */
    public void reportClick(View view, JSONObject clickData) {
        if(listener != null) {
            if (clickData == null) {
                listener.onClick(view, null);
            }else {
                try {
                    int downX = clickData.getInt("down_x");
                    int downY = clickData.getInt("down_y");
                    int upX = clickData.getInt("up_x");
                    int upY = clickData.getInt("up_y");

                    AdConfig clickConf = new AdConfig();
                    clickConf.downX = downX;
                    clickConf.downY = downY;
                    clickConf.upX = upX;
                    clickConf.upY = upY;
                    listener.onClick(view, clickConf);
                }catch (Throwable e) {
                    Logger.logFormat("String native onclick json erro %s", e.getMessage());
                    listener.onClick(view, null);
                }
            }
        }
        // Logged even when no listener is set and nothing was forwarded.
        Logger.log("native ad onClick");
    }


    public JSONObject getDataJson(){
        return dataJson;
    }

    /**
     * Throws if renderData.dataJson is not a JSON object string, so the loader must fill it
     * before calling this.
     */
    public void bindCreationData(AdCreationData creationData) throws JSONException {
        this.creationData = creationData;
        this.dataJson = new JSONObject(creationData.renderData.dataJson);
    }

    /**
     * Without a listener, show and click reports are only logged.
     */
    public void setListener(ViewAdapter listener) {
        this.listener = listener;
    }
}
