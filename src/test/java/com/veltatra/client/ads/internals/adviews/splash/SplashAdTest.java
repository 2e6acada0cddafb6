/*
 * Drives splash ads through the Map that factory id 2 returns. show adds a FrameLayout to the
 * activity's decor view and passes it as splash_viewgroup, together with a 3-second countdown and
 * the clickable flag. It then takes the SplashAdView that the splash has placed as the container's
 * first child. The first test follows exposure, a click reported with touch coordinates, skip, and
 * the countdown hiding the view. The second covers replies with no ad or no material, a
 * non-clickable image, and a destroyed splash. The splash field keeps the last Map so a test can
 * send it id 2 later.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import static com.veltatra.client.ads.internals.SdkHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private Map splash;

    /** Shows a 3 s splash of the host's start, reporting to listener; returns its view. */
    private SplashAdView show(SdkHost host, String adId, boolean clickable, SdkHost listener) {
        FrameLayout container = new FrameLayout(host.activity);
        ((ViewGroup) host.activity.getWindow().getDecorView()).addView(container);
        splash = (Map) host.factory.get(new Object[]{2});
        splash.get(new Object[]{1, host.activity, Map.of("splash_adId", adId, "splash_countDown", 3,
                "splash_isClicked", clickable, "splash_viewgroup", container, "splash_sdkListener", listener)});
        // This relies on id 1 adding the view to the container before it returns, since the child
        // is read straight afterwards.
        return (SplashAdView) container.getChildAt(0);
    }

    @Test
    public void splashShowsClicksSkipsAndHidesAfterItsCountdown() throws Exception {
        SdkHost host = SdkHost.start();
        SplashAdView view = show(host, "splash-1", true, host);
        host.await(1);
        ImageView image = (ImageView) view.getChildAt(0);
        // Waits for the image to load, which only happens once the reply has arrived.
        poll(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());
        awaitHit("track.example/exposure?ad=splash-a");

        touch(image, 10, 20, 30, 40);
        // Waits for the listener to get a call under id 4 after the touch. The click URL then
        // carries the touch's down and up coordinates 10, 20, 30, 40.
        host.await(4);
        awaitHit("click?ad=splash-a&down_x=10&down_y=20&up_x=30&up_y=40");

        view.getChildAt(1).performClick();
        // Skip reports one id-2 call at once but leaves the view visible; hiding is left to the
        // countdown.
        assertEquals(1, host.of(2).size());
        awaitHit("track.example/close?ad=splash-a");

        // With splash_countDown 3, the view is still visible 2000 ms in and is GONE at 3000 ms.
        // That hide adds a second id-2 call, so of(2) reaches 2, while id 4 was reported only for
        // the one click.
        tick(2000);
        assertEquals(View.VISIBLE, view.getVisibility());
        tick(1000);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(2, host.of(2).size());
        assertEquals(1, host.of(4).size());
    }

    @Test
    public void emptyUnclickableAndDestroyedSplashes() throws Exception {
        // a success reply without ads, or with an ad without material, shows nothing and does not
        // crash; the countdown still hides it
        SdkHost host = SdkHost.start();
        for (String slot : new String[]{"empty", "no-material"}) {
            // A fresh listener for each slot keeps the counts separate: each empty reply yields
            // exactly one call, under id 2, from the countdown's hide.
            SdkHost listener = new SdkHost();
            SplashAdView emptyView = show(host, slot, true, listener);
            // Waits for the reply to be stored, so that the countdown is ticked only after the ad
            // request has finished.
            poll(() -> emptyView.response != null);
            tick(3000);
            assertEquals(View.GONE, emptyView.getVisibility());
            assertEquals(1, listener.calls.size());
            assertEquals(1, listener.of(2).size());
        }

        // splash_isClicked false: the image stays inert, skip still reports hide; once destroyed,
        // the countdown hides nothing
        SdkHost listener = new SdkHost();
        SplashAdView view = show(host, "splash-1", false, listener);
        listener.await(1);
        poll(() -> ((ImageView) view.getChildAt(0)).getDrawable() != null); // leaves no load running
        // performClick returns true only when a click listener is set: skip has one, while the
        // image has none when splash_isClicked is false.
        assertTrue(view.getChildAt(1).performClick());
        assertFalse(view.getChildAt(0).performClick());
        // Id 2 destroys the splash. After 3000 ms the view stays visible, and the listener has
        // only two calls, one of them the id-2 call from skip.
        splash.get(new Object[]{2});
        tick(3000);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(2, listener.calls.size());
        assertEquals(1, listener.of(2).size());
    }
}
