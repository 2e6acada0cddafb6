/*
 * Turns one protobuf ad into an AdData: each tracking entry is routed by its event type into the
 * matching URL list, then the first material group adds its win notice URLs to the exposure list
 * and may supply the brand name. The converter keeps the ad it was built with, and each toAdData
 * call builds a new AdData.
 */
package com.veltatra.client.ads.internals.entity;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.ArrayList;
import java.util.List;

public class AdDataConverter {
    private MobileAdProto530.Ad ad;

    public AdDataConverter(MobileAdProto530.Ad ad) {
        this.ad = ad;
    }

    public AdData toAdData() {
        List<MobileAdProto530.Tracking> trackingList = ad.getAdTrackingList();
        AdData adData = new AdData();
        // Entries are handled in list order; if two entries carry the same event, the later one
        // replaces the earlier list instead of adding to it. Events not matched below are ignored.
        for (MobileAdProto530.Tracking tracking : trackingList) {
            // An entry without an event is skipped, so its URLs reach no list.
            if (!tracking.hasTrackingEvent()) {
                continue;
            }
            if (MobileAdProto530.Tracking.TrackingEvent.AD_CLICK.equals(tracking.getTrackingEvent())) {
                adData.clickTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.AD_EXPOSURE.getNumber()) {
                adData.exposureTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.AD_CLOSE.getNumber()) {
                adData.closeTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_DOWNLOAD.getNumber()) {
                adData.startDownloadTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_INSTALL.getNumber()) {
                adData.installTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_DOWNLOAD.getNumber()) {
                adData.downloadTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_INSTALL.getNumber()) {
                adData.startInstallTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_MID_DOWNLOAD.getNumber()) {
                adData.midDownloadTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_ACTIVE.getNumber()) {
                adData.activeTrackingUrls = parseUrls(tracking);
            } else if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_UNINSTALL.getNumber()) {
                adData.uninstallTrackingUrls = parseUrls(tracking);
            }
        }

        // Only the first meta group is read; an ad with none adds no win notice URLs and leaves
        // brandName as the empty default.
        MobileAdProto530.MaterialMeta material = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;

        if (material != null) {

            // This runs after the tracking loop because a later AD_EXPOSURE entry would otherwise
            // replace the list and drop these URLs. For example, two exposure tracking URLs plus
            // one win notice URL give an exposure list of three.
            if (material.getWinNoticeUrlCount() > 0) {
                for (int i = 0; i < material.getWinNoticeUrlCount(); i++) {
                    adData.exposureTrackingUrls.add(material.getWinNoticeUrl(i));
                }
            }

            // An empty brand name keeps the empty string set by the AdData constructor.
            if (!TextUtils.isEmpty(material.getBrandName())) {
                adData.brandName = material.getBrandName();
            }
        }


        return adData;
    }

    /**
     * Copies the entry's URLs into a fresh list in their original order; with no URLs it returns
     * an empty list, never null.
     */
    private ArrayList<String> parseUrls(MobileAdProto530.Tracking tracking) {
        ArrayList<String> urls = new ArrayList<>();
        int size = tracking.getTrackingUrlCount();
        if (size == 0) {
            return urls;
        }
        for (int i = 0; i < size; i++) {
            urls.add(tracking.getTrackingUrl(i));
        }
        return urls;
    }
}
