/*
 * Runs the native-ad flow from load request to reported events. load starts a host, takes the Map
 * that factory id 5 returns, sends it id 1 with the activity and native_ extras naming the host as
 * listener, then sends id 3. Each test reads the reply from the second element of the host's await
 * result. On each returned item, id 1 gives the ad's JSON, id 2 reports exposure and id 3 reports
 * a click with touch coordinates. The last test drives NativeAdTracker on its own, outside the
 * factory.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import static org.junit.Assert.*;

import android.view.View;

import com.veltatra.client.ads.internals.SdkHost;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.listener.ViewAdapter;
import com.veltatra.stubs.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    /**
     * The order matters: id 1 hands over the activity and listener before id 3. The host comes
     * back at once, and callers wait on it with await.
     */
    private SdkHost load(String adId) throws Exception {
        SdkHost host = SdkHost.start();
        Map ad = (Map) host.factory.get(new Object[]{5});
        ad.get(new Object[]{1, host.activity, Map.of("native_adId", adId, "native_sdkListener", host)});
        ad.get(new Object[]{3});
        return host;
    }

    @Test
    public void nativeLoadHandsOneItemPerAdReportingShowOnceAndClick() throws Exception {
        // Ad id native-1 yields two items. Item i ends its desc with the letter 'a' + i and its
        // title with i + 1, so i = 0 gives "A sample ad: native-a" and "Native ad 1".
        List items = (List) load("native-1").await(6)[1];
        assertEquals(2, items.size());
        for (int i = 0; i < 2; i++) {
            JSONObject json = (JSONObject) ((Map) items.get(i)).get(new Object[]{1});
            assertEquals("Sample Brand", json.getString("brandname"));
            assertEquals("A sample ad: native-" + (char) ('a' + i), json.getString("desc"));
            assertEquals("http://cdn.example/creative.png", json.getString("img"));
            assertEquals("http://cdn.example/creative.png", json.getString("logo"));
            assertEquals("Native ad " + (i + 1), json.getString("title"));
        }
        Map first = (Map) items.get(0);
        // Id 2 is sent twice on purpose: the assertion below expects exactly one exposure hit, so
        // a repeated show must not report again.
        first.get(new Object[]{2, null});
        first.get(new Object[]{2, null});
        first.get(new Object[]{3, null, new JSONObject("{down_x:1,down_y:2,up_x:3,up_y:4}")});
        // The click URL carries the four coordinates of the JSON in down_x, down_y, up_x, up_y
        // order.
        SdkHost.awaitHit("click?ad=native-a&down_x=1&down_y=2&up_x=3&up_y=4");
        assertEquals(1, AdServer.hitsMatching("track.example/exposure?ad=native-a").size());
    }

    @Test
    public void adWithoutDescriptionOrImagesStillReachesTheHost() throws Exception {
        List items = (List) load("no-image").await(6)[1];
        JSONObject json = (JSONObject) ((Map) items.get(0)).get(new Object[]{1});
        assertEquals("Bare ad", json.getString("title"));
        // A missing description comes through as an empty string, while missing images leave the
        // img and logo keys out entirely.
        assertEquals("", json.getString("desc"));
        assertFalse(json.has("img") || json.has("logo"));
    }

    @Test
    public void errorReplyAndFailedRequestReachTheHostAsCodes() throws Exception {
        // An "error" reply reaches the host as code 1. failNextAdRequest makes only the next
        // request fail, so the same native-1 id that loads in the first test reaches the host as
        // code 3.
        assertEquals(1, load("error").await(3)[1]);
        AdServer.failNextAdRequest();
        assertEquals(3, load("native-1").await(3)[1]);
    }

    @Test
    public void trackerReportsShownOnceAndClicksWithoutUsableCoordinates() throws Exception {
        List<Object> events = new ArrayList<>();
        NativeAdTracker tracker = new NativeAdTracker();
        tracker.setListener(new ViewAdapter() {
            @Override
            public void onClick(View view, AdConfig config) {
                events.add(config);
            }

            @Override
            public void onShown(View view) {
                events.add("shown");
            }
        });
        // Two shows add a single "shown". Both clicks still reach onClick: the one with only
        // down_x and the one with no JSON each pass a null config, which gives shown, null, null.
        tracker.reportShown(null);
        tracker.reportShown(null);
        tracker.reportClick(null, new JSONObject("{down_x:1}"));
        tracker.reportClick(null, null);
        assertEquals(Arrays.asList("shown", null, null), events);
    }
}
