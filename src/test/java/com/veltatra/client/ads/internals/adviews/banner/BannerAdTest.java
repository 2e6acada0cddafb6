/*
 * Robolectric tests of the banner ad through AYFactoryBridgeMap against AdServer. Each SDK test
 * gets a banner map from the factory and loads a slot with a Host that records reported ids. It
 * attaches the returned BannerContainer at 640 x 100 and drives it with simulated time, drawing
 * and taps. It then checks pager and dot positions, visible views, tracking hits and each slot's
 * ad requests. The last test checks InfiniteViewPager position mapping and BannerPagerAdapter
 * without the SDK.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import static com.veltatra.client.ads.internals.SdkHost.awaitHit;
import static com.veltatra.client.ads.internals.SdkHost.poll;
import static com.veltatra.client.ads.internals.SdkHost.tick;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.proto.MobileAdProto530.Ad;
import com.veltatra.client.ads.internals.sdkbridge.AYFactoryBridgeMap;
import com.veltatra.stubs.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /** The host's listener map: records the id of each call. */
    static class Host extends AbstractMap<Object, Object> {
        final List<Object> ids = new ArrayList<>();

        @Override
        public Object get(Object key) {
            ids.add(((Object[]) key)[0]);
            return null;
        }

        @Override
        public Set<Entry<Object, Object>> entrySet() {
            // AbstractMap requires entrySet; an empty set is enough because get is overridden and
            // the tests never read entries.
            return Collections.emptySet();
        }
    }

    Activity activity;
    final Map factory = new AYFactoryBridgeMap();

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        AdServer.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "app-1");
        // The starting call carries only an app id, before any banner exists.
        factory.get(new Object[]{1, activity, params, false, 34});
    }

    @Test
    public void bannerShowsTurnsClicksClosesAndRefreshesThroughTheStart() throws Exception {
        // three ads: a looping pager whose dots follow the page as it turns by itself
        Host host = new Host();
        // Call 3 on the factory returns a new banner, itself driven as a Map.
        Map banner = (Map) factory.get(new Object[]{3});
        BannerContainer view = load(banner, "banner-3", host);
        ViewGroup inner = (ViewGroup) view.getChildAt(0);
        InfiniteViewPager pager = (InfiniteViewPager) inner.getChildAt(1);
        CirclePageIndicator dots = (CirclePageIndicator) inner.getChildAt(2);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.GONE, view.singleImage.getVisibility());
        // Starting at page 9, the first page of the fourth repeat, each later round lets 3000 ms
        // pass and settles the scroll, enough for one automatic turn.
        for (int item = 9; item <= 13; item++) {
            if (item > 9) {
                tick(3000);
                settle(view);
            }
            // past the middle repeats it moves back to the same ad in the second repeat
            assertEquals(item > 11 ? item - 9 : item, pager.getCurrentItem());
            // The filled dot is the page modulo 3: 0, 1, 2, then 12 % 3 = 0 and 13 % 3 = 1.
            assertEquals(item % 3, ((CirclePageIndicator.SavedState) dots.onSaveInstanceState()).currentItem);
            if (item == 11) {
                // a tap on the third page fires the third ad's click tracking and reports the click
                tap(pager, 320, 50);
                awaitHit("click?ad=banner-d&down_x=320&down_y=50");
                // Id 1 was reported during load, and id 4 follows the tap.
                assertEquals(Arrays.asList(1, 4), host.ids);
            }
        }
        // destroy on the second ad tracks its close, reports hide, stops turning, countdown and refresh
        banner.get(new Object[]{2});
        // The pager was on page 4, and 4 % 3 = 1, so the close hit names the second ad.
        awaitHit("close?ad=banner-c");
        banner.get(new Object[]{5});
        tick(60000);
        settle(view);
        // Page 4 stays put after a simulated minute, so automatic turning has stopped, and the
        // only new id is 2.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(Arrays.asList(1, 4, 2), host.ids);

        // one ad: one image, the ad label and the close button
        Host one = new Host();
        Map banner1 = (Map) factory.get(new Object[]{3});
        BannerContainer single = load(banner1, "banner-1", one);
        assertEquals(View.VISIBLE, single.singleImage.getVisibility());
        assertEquals(View.VISIBLE, single.adLabel.getVisibility());
        assertEquals(View.VISIBLE, single.closeButton.getVisibility());
        // Child 1 of the inner layout, the pager in the three-ad banner, is hidden when there is
        // one ad.
        assertEquals(View.GONE, ((ViewGroup) single.getChildAt(0)).getChildAt(1).getVisibility());
        // The image loads asynchronously, so the tap waits for its drawable.
        poll(() -> single.singleImage.getDrawable() != null);
        tap(single.singleImage, 12, 34);
        // Down and up at one point give equal down and up coordinates in the click URL.
        awaitHit("click?ad=banner-a&down_x=12&down_y=34&up_x=12&up_y=34");
        // close hides it, fires close tracking and reports hide
        single.closeButton.performClick();
        assertEquals(View.GONE, single.getVisibility());
        awaitHit("close?ad=banner-a");
        assertEquals(Arrays.asList(1, 4, 2), one.ids);
        // refresh reloads only while hidden; the countdown requests again when it runs out
        banner1.get(new Object[]{5});
        // The reload adds id 1 as a fourth entry and shows the banner again.
        poll(() -> one.ids.size() == 4);
        assertEquals(View.VISIBLE, single.getVisibility());
        banner1.get(new Object[]{5});
        // This refresh while shown requests nothing at once; within 30 s of simulated time the
        // countdown adds the fifth id.
        tick(30000);
        poll(() -> one.ids.size() == 5);
        // pause stops the countdown, resume restarts it
        banner1.get(new Object[]{3});
        // A full paused minute brings no request; after resume, 30 s is enough for the next one.
        tick(60000);
        banner1.get(new Object[]{4});
        tick(30000);
        poll(() -> one.ids.size() == 6);
        assertEquals(Arrays.asList(1, 4, 2, 1, 1, 1), one.ids);
        // Four requests for banner-1: the first load, the refresh while hidden, the countdown, and
        // the countdown after resume.
        assertEquals(4, requests("banner-1"));
        // banner-3 stays at one request, so neither the refresh nor the countdown asked again
        // after destroy.
        assertEquals(1, requests("banner-3"));
    }

    @Test
    public void loadingAgainDestroysTheOldBannerSoOnlyTheNewOneRefreshes() throws Exception {
        Host first = new Host();
        Host second = new Host();
        Map banner = (Map) factory.get(new Object[]{3});
        load(banner, "banner-1", first);
        // Loading again into the same banner map destroys the first banner, which tracks the close
        // of its ad banner-a.
        load(banner, "banner-1", second);
        awaitHit("close?ad=banner-a");
        tick(30000);
        // The second Host gets its load id and then a second id once its countdown requests after
        // 30 s.
        poll(() -> second.ids.size() == 2);
        // A real pause and one looper pass let any late callback to the first host land before it
        // is checked to hold only 1 and 2.
        Thread.sleep(200);
        tick(0);
        assertEquals(Arrays.asList(1, 2), first.ids);
        // Three requests: two loads plus the second banner's countdown, with none from the first
        // banner.
        assertEquals(3, requests("banner-1"));
    }

    @Test
    public void pagerKeepsToTheMiddleRepeatsAndMapsPagesAndDotsToAds() {
        Context context = RuntimeEnvironment.getApplication();
        InfiniteViewPager pager = new InfiniteViewPager(context);
        // Before any adapter is set, position 7 normalizes to 0.
        assertEquals(0, InfiniteViewPager.PagerMath.normalizePosition(pager, 7));
        List<Ad> ads = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ads.add(Ad.newBuilder().setAdKey("ad" + i).build());
        }
        List<Object> seen = new ArrayList<>();
        BannerPagerAdapter adapter = new BannerPagerAdapter(context, null, new BannerAdListener() {
            @Override
            public void loadAdImage(Ad ad, android.widget.ImageView imageView) {
                seen.add(ad);
            }

            @Override
            public void onAdClicked(int index, Ad ad, View v) {
                seen.add(index);
                seen.add(ad);
            }
        }, pager, false);
        adapter.setAds(ads);
        pager.setInfiniteAdapter(adapter);
        // five repeats of three ads; the first and last repeats map into the middle three
        assertEquals(15, adapter.getCount());
        // Raw and normalized pairs: 0 and 2 jump to 9 and 11, 14 = 12 + 2 goes to 3 + 2 = 5, and 3
        // and 11 in the middle repeats stay.
        int[][] moves = {{0, 9}, {2, 11}, {3, 3}, {11, 11}, {14, 5}};
        for (int[] move : moves) {
            assertEquals(move[1], InfiniteViewPager.PagerMath.normalizePosition(pager, move[0]));
        }
        // a page of the last repeat shows and clicks its own ad
        seen.clear();
        ((View) adapter.instantiateItem(pager, 13)).performClick();
        // Page 13 is 13 % 3 = 1, so seen gets ad 1's image load, then the click with index 1 and
        // ad 1.
        assertEquals(Arrays.asList(ads.get(1), 1, ads.get(1)), seen);
        // one dot per ad; the filled dot follows a scroll in any repeat
        CirclePageIndicator dots = new CirclePageIndicator(context);
        dots.setViewPager(pager);
        dots.onPageScrolled(14, 0.5f, 320);
        // Scrolling halfway from page 14 leaves the filled dot at 14 % 3 = 2.
        assertEquals(2, ((CirclePageIndicator.SavedState) dots.onSaveInstanceState()).currentItem);
    }

    /**
     * Passes the slot, the 640 x 100 size and the host as extras, fetches the view with call 6,
     * attaches it to the content view and waits for id 1 before measuring and laying it out at
     * that size.
     */
    private BannerContainer load(Map banner, String slot, Host host) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("banner_adId", slot);
        extras.put("banner_width", 640);
        extras.put("banner_height", 100);
        extras.put("banner_sdkListener", host);
        banner.get(new Object[]{1, activity, extras});
        BannerContainer view = (BannerContainer) banner.get(new Object[]{6});
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        poll(() -> host.ids.contains(1));
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 100);
        return view;
    }

    private static int requests(String slot) {
        int n = 0;
        for (AdServer.Hit hit : AdServer.hitsMatching("api/def")) {
            // Counts ad-request hits whose body text names the slot.
            n += hit.text().contains(slot) ? 1 : 0;
        }
        return n;
    }

    /** Two frames drawn 500 ms on: the first ends a page's scroll, the second sets it idle. */
    private static void settle(View view) {
        // The half-second tick lets a pending turn run before the frames are drawn, and the last
        // tick runs whatever the draws posted.
        tick(500);
        Canvas canvas = new Canvas(Bitmap.createBitmap(640, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.draw(canvas);
        tick(0);
    }

    private static void tap(View view, float x, float y) {
        // Down and up 50 ms apart at one point read as a tap; the trailing tick(0) runs what the
        // click posted to the main looper.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        tick(0);
    }
}
