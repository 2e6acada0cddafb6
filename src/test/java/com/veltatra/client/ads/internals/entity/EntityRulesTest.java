/*
 * Checks the entity mapping rules. AdDataConverter turns a protobuf Ad into AdData, sorting
 * tracking entries into lists by event and appending the material's win-notice URLs after the
 * exposure URLs. AdParams.fillFromAdData then copies the app-event lists from that AdData. The
 * second test covers two AdResponse setter rules, and AdParams.fillFromResponse reading its lists
 * from sparse integer keys.
 */
package com.veltatra.client.ads.internals.entity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.SparseArray;

import com.veltatra.client.ads.internals.proto.MobileAdProto530.Ad;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MaterialMeta;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.Tracking;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.Tracking.TrackingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {

    @Test
    public void converterSortsEventsAppendsWinNoticesAndFeedsParams() {
        Ad.Builder ad = Ad.newBuilder().addMetaGroup(MaterialMeta.newBuilder()
                .addWinNoticeUrl("win1").addWinNoticeUrl("win2").setBrandName("B"));
        // This "old" exposure entry comes first, yet the expected exposure list holds only
        // AD_EXPOSURE and the two win URLs, so a later entry for the same event replaces it.
        ad.addAdTracking(Tracking.newBuilder().setTrackingEvent(TrackingEvent.AD_EXPOSURE).addTrackingUrl("old"));
        for (TrackingEvent event : TrackingEvent.values()) {
            ad.addAdTracking(Tracking.newBuilder().setTrackingEvent(event).addTrackingUrl(event.name()));
        }
        // An entry with no event set must land in no list.
        ad.addAdTracking(Tracking.newBuilder().addTrackingUrl("no event"));
        AdData data = new AdDataConverter(ad.build()).toAdData();
        assertEquals(asList("AD_EXPOSURE", "win1", "win2"), data.exposureTrackingUrls);
        assertEquals(asList("AD_CLICK"), data.clickTrackingUrls);
        assertEquals(asList("AD_CLOSE"), data.closeTrackingUrls);
        assertEquals("B", data.brandName);

        // app events 100..106 fill AdParams
        AdParams params = new AdParams();
        params.fillFromAdData(data);
        List<List<String>> got = asList(params.getStartDownloadUrls(), params.getInstallUrls(), params.getDownloadUrls(),
                params.getStartInstallUrls(), params.getMidDownloadUrls(), params.getActiveUrls(), params.getUninstallUrls());
        for (int i = 0; i < got.size(); i++) {
            // Event number 100 + i fills the i-th getter in the order listed above, so 100 gives
            // start-download URLs and 106 gives uninstall URLs.
            assertEquals(asList(TrackingEvent.forNumber(100 + i).name()), got.get(i));
        }
        // The install list is the AdData's own list object, not a copy, so changes to one show in
        // the other.
        assertSame(data.installTrackingUrls, params.getInstallUrls());
    }

    @Test
    public void responseAndParamsRules() {
        List<List<String>> got;
        AdResponse response = new AdResponse();
        response.setBrandName("Demo");
        // An empty brand name does not replace an existing one, and the getter appends ".apk":
        // "Demo" reads back as "Demo.apk".
        response.setBrandName("");
        assertEquals("Demo.apk", response.getBrandName());
        response.setVideoUrl("http://cdn.example/AYAPPVIDEO.mp4");
        // Once a URL containing AYAPPVIDEO has been set, a later plain video URL still leaves the
        // video unavailable.
        response.setVideoUrl("http://cdn.example/video.mp4");
        assertFalse(response.isVideoAvailable());

        // keyed params fill the lists and the first mid-download URL; missing keys clear them
        AdParams params = new AdParams();
        // The install list is preset so that the test can see fillFromResponse clear it when its
        // key is missing from the response.
        params.setInstallUrls(asList("x"));
        SparseArray<List<String>> keyed = new SparseArray<>();
        // The keys follow the getter order used below: 102012 active, 102009 start download,
        // 102000 download, 102010 start install, 102011 uninstall, 102002 mid download.
        int[] keys = {102012, 102009, 102000, 102010, 102011, 102002};
        for (int key : keys) {
            keyed.put(key, asList("u" + key, "v"));
        }
        response.setSparseParams(keyed);
        params.fillFromResponse(response);
        got = asList(params.getActiveUrls(), params.getStartDownloadUrls(), params.getDownloadUrls(),
                params.getStartInstallUrls(), params.getUninstallUrls(), params.getMidDownloadUrls());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(asList("u" + keys[i], "v"), got.get(i));
        }
        assertNull(params.getInstallUrls());
        // With 102002 gone, the mid-download list is cleared, but the single mid-download URL
        // keeps "u102002", the first element from the earlier fill.
        keyed.remove(102002);
        params.fillFromResponse(response);
        assertNull(params.getMidDownloadUrls());
        assertEquals("u102002", params.getMidDownloadUrl());
    }
}
