/*
 * Drives InterstitialAdView.requestAd directly against AdServer. Each request looks up the client
 * IP unless one is stored, posts a protobuf MobadsRequest, and delivers the reply or an error to a
 * Listener that appends to events. Counting ip-lookup hits tells a reused IP from a new lookup,
 * and the first event shows whether the reply arrived on the main looper.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.entity.AdFormat;
import com.veltatra.client.ads.internals.listener.ExtendedStatusListener;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MobadsRequest;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewRequestTest {
    final List<String> events = new CopyOnWriteArrayList<>();

    class Listener implements ExtendedStatusListener {
        public void onLoaded() {
            // Records whether onLoaded ran on the main looper, which the first request expects to
            // be true.
            events.add("reply on main " + (Looper.myLooper() == Looper.getMainLooper()));
        }
        public void onErrorMessage(String message) {
            events.add("error");
        }
        public void onShow() {}
        public void onHide() {}
        public void onClick() {}
    }

    void await(int n, String event, int ipLookups) throws InterruptedException {
        // Polls for up to 5 s, idling the main looper so posted callbacks run, then checks the nth
        // event and the total of IP lookups so far.
        for (long end = System.currentTimeMillis() + 5000; events.size() < n && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(event, events.get(n - 1));
        assertEquals(ipLookups, AdServer.hitsMatching("ip-lookup").size());
    }

    @Test
    public void requestLooksUpIpThenPostsProtobufAndDeliversReplyOrError() throws Exception {
        AdServer.start();
        AdServer.clear();
        // Clearing the stored IP makes the first request look it up.
        AdClickHandler.getInstance().setIp(null);
        AdViewConfig config = new AdViewConfig.Builder()
                .withAdType(AdFormat.AD_INTERSTITIAL.getValue()).withAdId("interstitial-1").build();
        InterstitialAdView view = new InterstitialAdView(RuntimeEnvironment.getApplication(), config, new Listener(), 300, 250);
        view.requestAd();
        await(1, "reply on main true", 1);
        assertTrue(view.isReady());
        // Hit 0 is the IP lookup, so hit 1 is the ad request.
        AdServer.Hit post = AdServer.hits().get(1);
        assertEquals("POST https://ad-server.example/api/def", post.method + " " + post.url);
        MobadsRequest sent = MobadsRequest.parseFrom(post.body);
        // Ad type 2 is AD_INTERSTITIAL's value, and the client IP is filled in, here 127.0.0.1.
        assertEquals("interstitial-1 2 127.0.0.1", sent.getAdId() + " " + sent.getAdType() + " " + sent.getClientIp());

        // failures: stored IP, then new lookup
        AdServer.failNextAdRequest();
        view.requestAd();
        // The stored IP is reused, so lookups stay at 1 while the request fails.
        await(2, "error", 1);
        AdClickHandler.getInstance().setIp(null);
        AdServer.failNextAdRequest();
        view.requestAd();
        // With the IP cleared, the failed request looks up again, making 2.
        await(3, "error", 2);
        // a failed IP lookup: nothing answers at the http proxy's port
        AdClickHandler.getInstance().setIp(null);
        // Binding port 0 takes a free port; closing it leaves nothing listening there.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            view.requestAd();
            // The lookup never reaches the server, so the count stays at 2 and the request ends in
            // error.
            await(4, "error", 2);
        } finally {
            AdServer.start();
        }
    }
}
