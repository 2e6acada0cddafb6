/*
 * An implementer receives an ad's tracking entries through onTrackingLoaded and reports clicks,
 * closes and displays against them.
 */
package com.veltatra.client.ads.internals.listener;

import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

/**
 * Reports an ad's events to its tracking URLs.
 */
public interface EventTracker {

    void onTrackingLoaded(List<MobileAdProto530.Tracking> trackings);

    void trackClick(AdConfig adConfig);

    void trackClose();

    void trackDisplay();
}
