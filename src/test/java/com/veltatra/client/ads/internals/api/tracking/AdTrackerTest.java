/*
 * Checks that AdTracker fires each URL list of an AdData once, even though display, click and
 * close are each tracked twice. It also checks that empty URLs are skipped and that the four touch
 * macros are filled from AdConfig. The hits arrive asynchronously, so the test polls AdServer for
 * up to 5 s while idling the main looper. It then waits 300 ms more so that a late duplicate would
 * still be counted before the sorted URL tails are compared.
 */
package com.veltatra.client.ads.internals.api.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {

    @Test
    public void firesEachListOnceWithTouchMacrosFilled() throws Exception {
        AdServer.start();
        AdServer.clear();
        AdData data = new AdData();
        String t = "http://track.example/";
        // The empty entry must produce no request: the three lists hold four non-empty URLs, and
        // exactly four hits are expected.
        Collections.addAll(data.exposureTrackingUrls, t + "show", "", t + "win");
        data.clickTrackingUrls.add(t + "click/${DOWN_X}/${DOWN_Y}/${UP_X}/${UP_Y}");
        data.closeTrackingUrls.add(t + "close");
        AdTracker tracker = new AdTracker.Builder().withAdData(data).build();
        AdConfig touch = new AdConfig();
        touch.downX = 11;
        touch.downY = 22;
        touch.upX = 33;
        touch.upY = 44;
        // The second round must add nothing, since each list fires only once.
        for (int i = 0; i < 2; i++) {
            tracker.trackDisplay();
            tracker.trackClick(touch);
            tracker.trackClose();
        }
        for (long end = System.currentTimeMillis() + 5000; AdServer.hitsMatching(t).size() < 4
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        List<String> urls = new ArrayList<>();
        for (AdServer.Hit hit : AdServer.hitsMatching(t)) {
            // The prefix is stripped and the list sorted, so the order the requests were sent in
            // does not matter.
            urls.add(hit.url.substring(t.length()));
        }
        Collections.sort(urls);
        assertEquals(Arrays.asList("click/11/22/33/44", "close", "show", "win"), urls);
    }
}
