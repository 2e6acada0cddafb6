/*
 * Sends tracking pings for one ad's click, close and display. Each event reads its URL list from
 * the AdData given to the builder and passes every non-empty URL to an AdRequester. The requester
 * reports back through this class's BaseView methods, and most of those do nothing. A flag for
 * each event stops repeat sends once the event has been sent, and click URLs can have touch
 * coordinates and a click id filled in first.
 */
package com.veltatra.client.ads.internals.api.tracking;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.listener.EventTracker;
import com.veltatra.client.ads.internals.mvp.model.AdHost;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.view.base.BaseView;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdTracker implements EventTracker, BaseView {
    private boolean closeReported;
    private boolean clickReported;
    private boolean displayReported;
    private AdData adData;
    private AdRequester dispatcher;
    private String clickId;

    /**
     * adData must not be null, because every track method reads its URL lists without a check.
     */
    private AdTracker(Builder builder) {
        this.adData = builder.adData;
        this.clickId = builder.clickId;

        dispatcher = new AdRequester();//monitor dispatcher
        // The tracker registers itself as the requester's view, so tracking results arrive in
        // showMessage and the other BaseView methods.
        dispatcher.setView(this);
        dispatcher.setModel(new AdHost());
    }

    @Override
    public void onTrackingLoaded(List<MobileAdProto530.Tracking> trackings) {

    }

    @Override
    public void trackClick(AdConfig adConfig) {
        // clickReported becomes true after the first non-empty URL is sent, but the loop still
        // sends the rest. So one call pings every URL and later calls send none. If every entry is
        // empty, nothing is sent and the next call tries again.
        if (!clickReported) {
            ArrayList<String> trackingUrls = adData.clickTrackingUrls;
            if (trackingUrls != null && trackingUrls.size() != 0) {
                for (String urlOne : trackingUrls) {
                    if (!TextUtils.isEmpty(urlOne)) {
                        // Coordinates are filled in only when all four placeholders are present.
                        // For example, down (10,20) and up (12,22) turn ${DOWN_X} into 10 and
                        // ${UP_Y} into 22. If any placeholder is missing, the URL is sent
                        // unchanged.
                        if (adConfig != null && urlOne.contains("${DOWN_X}") && urlOne.contains("${DOWN_Y}")
                                && urlOne.contains("${UP_X}") && urlOne.contains("${UP_Y}")) {
                            urlOne = urlOne.replace("${DOWN_X}", String.valueOf(adConfig.downX))
                                    .replace("${DOWN_Y}", String.valueOf(adConfig.downY))
                                    .replace("${UP_X}", String.valueOf(adConfig.upX))
                                    .replace("${UP_Y}", String.valueOf(adConfig.upY));
                        }
                        if (!TextUtils.isEmpty(clickId)) {
                            // Each ${CLICKID} is replaced only when a click id was given to the
                            // builder.
                            urlOne = StringUtils.replaceAll(urlOne, "\\$\\{CLICKID\\}", clickId);
                        }

                        dispatcher.loadUrl(urlOne);

                        clickReported = true;
                    }
                }
            } else {
                Logger.w("trackClickEvent track is null");
            }
        }
    }

    @Override
    public void trackClose() {
        // This follows the same once-only rule as clicks: the flag is set when the first non-empty
        // URL is sent.
        if (!closeReported) {
            ArrayList<String> trackings = adData.closeTrackingUrls;
            if (trackings != null && trackings.size() != 0) {
                for (String urlOne : trackings) {
                    if (!TextUtils.isEmpty(urlOne)) {
                        dispatcher.loadUrl(urlOne);

                        closeReported = true;
                        Logger.e("trackCloseEvent is successful");
                    }
                }
            } else {
                Logger.w("trackCloseEvent track is null");
            }
        }
    }

    @Override
    public synchronized void trackDisplay() {
        if (!displayReported) {
            ArrayList<String> trackings = adData.exposureTrackingUrls;
            if (trackings != null && trackings.size() != 0) {
                if (trackings != null && !trackings.isEmpty()) {
                    for (int i = 0; i < trackings.size(); i++) {
                        String url = trackings.get(i);
                        if (!TextUtils.isEmpty(url)) {
                            dispatcher.loadUrl(url);
                            Logger.debug("trackDisplayEvent is successful targeturl is" + url);
                        }
                    }
                    displayReported = true;
                }
            } else {
                Logger.w("trackDisplayEvent track is null");
            }
        }
    }

    @Override
    public void setData(Object object) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showMessage(String msg) {
        Logger.debug("uploadTracking callback " + msg);
    }

    public static class Builder {
        private AdData adData;
        private String clickId;

        public Builder withAdData(AdData adData) {
            this.adData = adData;
            return this;
        }

        public Builder withClickId(String clickId) {
            this.clickId = clickId;
            return this;
        }

        public AdTracker build() {
            return new AdTracker(this);
        }
    }
}
