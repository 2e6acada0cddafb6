/*
 * End-to-end interstitial tests on SdkHost. An interstitial map from the factory is created for a
 * slot with call 1, loaded with call 6 and shown with call 4. The tests check the host's recorded
 * calls and AdServer's tracking hits through show, a download click and close. A second test
 * covers an ad with no image.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import static com.veltatra.client.ads.internals.SdkHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void interstitialLoadsShowsClicksAndCloses() throws Exception {
        SdkHost host = SdkHost.start();
        Activity activity = host.activity;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map inter = (Map) host.factory.get(new Object[]{4});
        inter.get(new Object[]{1, activity, Map.of("inter_adId", "interstitial-1", "inter_width", 300,
                "inter_height", 250, "inter_sdkListener", host)});
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The view is taken as the decor view's last child, so creating the interstitial must have
        // added it there.
        InterstitialAdView view = (InterstitialAdView) decor.getChildAt(decor.getChildCount() - 1);

        inter.get(new Object[]{4});
        // Showing before any load reports call 3 with this message instead of showing.
        assertEquals("have no ads to show", host.of(3).get(0)[1]);
        inter.get(new Object[]{6});
        host.await(5);
        // Once call 5 has come, call 7 reports the interstitial ready.
        assertEquals(true, inter.get(new Object[]{7}));
        inter.get(new Object[]{4});
        // The earlier failed show left no call 1, so exactly one means this show reported it.
        assertEquals(1, host.of(1).size());
        ImageView image = (ImageView) view.getChildAt(0);
        ImageView close = (ImageView) view.getChildAt(1);
        poll(() -> image.getDrawable() != null);
        assertNotNull(close.getDrawable());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
        awaitHit("track.example/exposure?ad=interstitial-a");

        // a download ad: the click goes to the host's download service
        touch(image, 5, 6, 7, 8);
        host.await(4);
        awaitHit("click?ad=interstitial-a&down_x=5&down_y=6&up_x=7&up_y=8");
        // The click starts the Service given at start, with the ad's download URL and key as
        // extras.
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("http://apk-bucket.example/app.apk", download.getStringExtra("downloadUrl"));
        assertEquals("interstitial-a", download.getStringExtra("downloadAdKey"));

        close.performClick();
        assertEquals(true, inter.get(new Object[]{5}));
        // Close reports call 2 once and fires the close tracking URL.
        assertEquals(1, host.of(2).size());
        awaitHit("track.example/close?ad=interstitial-a");
    }

    @Test
    public void adWithoutImageStaysHiddenAndReportsAnError() throws Exception {
        SdkHost host = SdkHost.start();
        Map inter = (Map) host.factory.get(new Object[]{4});
        inter.get(new Object[]{1, host.activity, Map.of("inter_adId", "no-image", "inter_width", 300,
                "inter_height", 250, "inter_sdkListener", host)});
        inter.get(new Object[]{6});
        host.await(5);
        inter.get(new Object[]{4});
        // Without an image the show reports one call 3 and never call 1.
        assertEquals(1, host.of(3).size());
        assertTrue(host.of(1).isEmpty());
        assertEquals(true, inter.get(new Object[]{5}));
    }
}
