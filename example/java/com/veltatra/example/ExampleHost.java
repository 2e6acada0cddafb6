package com.veltatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.sdkbridge.AYFactoryBridgeMap;
import com.veltatra.stubs.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The example host: what a host app does with the SDK, only through java.util.Map, under Robolectric against the
 * stand-in server. It shows each ad kind once and prints every callback it receives and the requests the server got.
 * Run: mvn -q -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The SDK's start, kept by the host for its activities. */
    static Map<Object, Object> factory;
    /** The listener ids' meanings (SDK -> host). */
    static final String[] NAMES = {"", "show", "hide", "error", "click", "loaded", "items", "video start",
            "close enabled", "progress", "touched", "result"};
    /** The last arguments of each callback, by "kind id". */
    static final Map<String, Object[]> received = new ConcurrentHashMap<>();

    @Test
    public void run() throws Exception {
        // The server is started first so that the start section's requests are already recorded
        // when section("splash") prints them.
        AdServer.start();
        // setup() runs create, start and resume, so the activity has a content view that can hold
        // the ads.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // the host app holds the storage permission that downloads need
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        section("start");
        // Static so that VideoActivity and HostService, which Robolectric creates later, can reach
        // the SDK through it.
        factory = new AYFactoryBridgeMap();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "sample-app");
        // These two host classes forward to factory ids 9 and 8.
        params.put("$serviceClass", HostService.class);
        params.put("$activityClass", VideoActivity.class);
        params.put("closeShow", true);
        params.put("wpUserId", "user-1");
        // Arguments after id 1 are positional: application context, params, then the flag and the
        // number as given.
        factory.get(new Object[]{1, activity.getApplicationContext(), params, false, 34});

        section("splash");
        Map<String, Object> splash = new HashMap<>();
        splash.put("splash_adId", "splash-1");
        splash.put("splash_countDown", 3);
        splash.put("splash_isClicked", true);
        splash.put("splash_viewgroup", content);
        splash.put("splash_sdkListener", listener("splash"));
        // Factory ids 2 to 5 each return one ad kind's map. On that map, id 1 loads with
        // (activity, params) and id 2 is called when done.
        Map splashAd = (Map) factory.get(new Object[]{2});
        splashAd.get(new Object[]{1, activity, splash});
        // Waits for show (1) or error (3). After 5 s it goes on anyway and never fails the test.
        waitFor(() -> got("splash 1") || got("splash 3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // its 3 s countdown
        splashAd.get(new Object[]{2});

        section("banner");
        Map<String, Object> banner = new HashMap<>();
        banner.put("banner_adId", "banner-3");
        banner.put("banner_width", 640);
        banner.put("banner_height", 100);
        banner.put("banner_sdkListener", listener("banner"));
        Map bannerAd = (Map) factory.get(new Object[]{3});
        bannerAd.get(new Object[]{1, activity, banner});
        // The host adds the banner's view, taken from id 6, to its own layout.
        content.addView((View) bannerAd.get(new Object[]{6}));
        waitFor(() -> got("banner 1") || got("banner 3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        bannerAd.get(new Object[]{2});

        section("interstitial");
        Map<String, Object> inter = new HashMap<>();
        inter.put("inter_adId", "interstitial-1");
        inter.put("inter_width", 600);
        inter.put("inter_height", 500);
        inter.put("inter_sdkListener", listener("interstitial"));
        Map interAd = (Map) factory.get(new Object[]{4});
        interAd.get(new Object[]{1, activity, inter});
        // Id 6 loads. Id 7 is polled until it answers TRUE, and only then does id 4 show.
        interAd.get(new Object[]{6});
        waitFor(() -> Boolean.TRUE.equals(interAd.get(new Object[]{7})) || got("interstitial 3"));
        interAd.get(new Object[]{4});
        waitFor(() -> got("interstitial 1"));
        interAd.get(new Object[]{3});
        interAd.get(new Object[]{2});

        section("native");
        Map<String, Object> nat = new HashMap<>();
        nat.put("native_adId", "native-1");
        nat.put("native_sdkListener", listener("native"));
        Map nativeAd = (Map) factory.get(new Object[]{5});
        nativeAd.get(new Object[]{1, activity, nat});
        // Id 3 asks for the items, and callback 6 brings them.
        nativeAd.get(new Object[]{3});
        waitFor(() -> got("native 6") || got("native 3"));
        // a[0] is the callback id, so a[1] is the item list. It is empty when only an error came,
        // and later blocks skip on that.
        List<Map> items = got("native 6") ? (List<Map>) received.get("native 6")[1] : Collections.emptyList();
        for (Map item : items) {
            System.out.println("  item: " + item.get(new Object[]{1}));
        }
        if (!items.isEmpty()) {
            items.get(0).get(new Object[]{2, content});
            // The click is recorded as down at (10, 20) and up at (11, 21).
            items.get(0).get(new Object[]{3, content, click(10, 20)});
            settle();
        }

        section("rewarded video");
        // Robolectric decodes no media: tell its player how long the ad's video is, as a device would find it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        // Callback 5 (loaded) carries the object that id 7 then shows, passed unchanged.
        factory.get(new Object[]{6, activity, "video-1", listener("video")});
        waitFor(() -> got("video 5") || got("video 3"));
        if (got("video 5")) {
            factory.get(new Object[]{7, activity, received.get("video 5")[1]});
            // the SDK starts the host's VideoActivity; start it as the system would, and let it play
            Intent show = shadowOf(activity).getNextStartedActivity();
            ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, show).setup();
            // At most 8 s of looper time, stopping once the activity finishes. The 5000 ms video
            // above fits.
            for (int s = 0; s < 8 && !video.get().isFinishing(); s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                settle();
            }
            // Runs the rest of the lifecycle so onPause, onStop and onDestroy reach the SDK too.
            video.pause().stop().destroy();
        }

        section("download click (native ad 2)");
        // A second item exists only when the native load succeeded with more than one item.
        if (items.size() > 1) {
            items.get(1).get(new Object[]{3, content, click(30, 40)});
            // the SDK starts the host's service ($serviceClass); Robolectric starts none, so do what the system does
            Intent service = shadowOf(activity.getApplication()).getNextStartedService();
            // This is null when the click started no service.
            if (service != null) {
                Robolectric.buildService(HostService.class, service).create().startCommand(0, 1);
            }
            // Waits until the server has seen both an app.apk request and a /download? request.
            waitFor(() -> !AdServer.hitsMatching("app.apk").isEmpty() && !AdServer.hitsMatching("/download?").isEmpty());
        }
        // With null, this prints the last section's hits without a new title.
        section(null);
        AdServer.stop();
    }

    /** The host's activity for rewarded video ($activityClass): hands its lifecycle to the SDK's map (factory id 8). */
    public static class VideoActivity extends Activity {
        /**
         * Set in onCreate. Every other override assumes onCreate ran first.
         */
        private Map ad;
        /** The SDK calls the activity's own (super) methods back through this map, same ids. */
        private final Map<Object, Object> superCalls = hostMap(a -> {
            switch ((Integer) a[0]) {
                case 1: super.onCreate((Bundle) a[1]); break;
                case 2: super.onDestroy(); break;
                case 3: super.onStart(); break;
                case 4: super.onStop(); break;
                case 5: super.onPause(); break;
                case 6: super.onResume(); break;
                case 7: super.onActivityResult((Integer) a[1], (Integer) a[2], (Intent) a[3]); break;
                // Only onKeyDown returns the super result. The others answer null.
                case 8: return super.onKeyDown((Integer) a[1], (KeyEvent) a[2]);
                case 9: super.onBackPressed(); break;
                default: break;
            }
            return null;
        });

        private Object call(Object... key) {
            return ad.get(key);
        }

        @Override
        protected void onCreate(Bundle state) {
            // The "video" kind means this activity's callbacks print alongside the load's.
            ad = (Map) factory.get(new Object[]{8, this, listener("video")});
            call(1, state, superCalls);
        }

        @Override
        protected void onDestroy() {
            call(2);
        }

        @Override
        protected void onStart() {
            call(3);
        }

        @Override
        protected void onStop() {
            call(4);
        }

        @Override
        protected void onPause() {
            call(5);
        }

        @Override
        protected void onResume() {
            call(6);
        }

        @Override
        protected void onActivityResult(int request, int result, Intent data) {
            call(7, request, result, data);
        }

        @Override
        public boolean onKeyDown(int code, KeyEvent event) {
            // Unboxed: the SDK must answer id 8 with a Boolean, or this throws.
            return (Boolean) call(8, code, event);
        }

        @Override
        public void onBackPressed() {
            call(9);
        }
    }

    /** The host's service ($serviceClass): hands the SDK's download requests back to the SDK (factory id 9). */
    public static class HostService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // The SDK's answer becomes the restart mode and must be an Integer.
            return (Integer) factory.get(new Object[]{9, this, intent, flags, startId});
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service is start-only, with no binding.
            return null;
        }
    }

    /** A host-side Map: the SDK calls get(new Object[]{id, args...}). */
    static Map<Object, Object> hostMap(Function<Object[], Object> answer) {
        // Every other Map method sees an empty map. Only get answers.
        return new AbstractMap<Object, Object>() {
            @Override
            public Object get(Object key) {
                // The key must be an Object[] with the id first; any other key throws
                // ClassCastException.
                return answer.apply((Object[]) key);
            }

            @Override
            public Set<Entry<Object, Object>> entrySet() {
                return Collections.emptySet();
            }
        };
    }

    /** A listener map that prints each callback and keeps its arguments. */
    static Map<Object, Object> listener(String kind) {
        return hostMap(a -> {
            // A later callback with the same id overwrites the earlier arguments. got() only tells
            // that one came.
            received.put(kind + " " + a[0], a);
            List<String> args = new ArrayList<>();
            for (int i = 1; i < a.length; i++) {
                Object v = a[i];
                // Lists print only their size, for example "list of 3".
                args.add(v instanceof List ? "list of " + ((List) v).size() : String.valueOf(v));
            }
            int id = (Integer) a[0];
            // Ids past NAMES print "?", and id 0 prints an empty name.
            System.out.println("  " + kind + " " + id + " " + (id < NAMES.length ? NAMES[id] : "?") + (args.isEmpty() ? "" : " " + args));
            return null;
        });
    }

    static boolean got(String kindAndId) {
        return received.containsKey(kindAndId);
    }

    static JSONObject click(int x, int y) throws Exception {
        // Up is one pixel right of and below down: (10, 20) becomes (11, 21).
        return new JSONObject().put("down_x", x).put("down_y", y).put("up_x", x + 1).put("up_y", y + 1);
    }

    /** Runs the main looper and lets background work go on until done (at most 5 s), then settles. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, because background threads run in real time while the
        // looper is idled by hand.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post results for the next idle().
            Thread.sleep(50);
        }
        // This runs even after a timeout, so late callbacks still get delivered.
        settle();
    }

    /** Half a second of main looper and background work. */
    static void settle() throws InterruptedException {
        // 10 rounds of 50 ms is about 0.5 s.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Prints the server hits of the section before, then the next section's title. */
    static void section(String title) throws InterruptedException {
        // Settling first lets the previous section's late requests count toward it.
        settle();
        for (AdServer.Hit hit : AdServer.hits()) {
            String url = hit.url.replaceFirst("^http://", "");
            // URLs longer than 90 characters are cut to 90 plus "...". The body size shows only
            // when the body is non-empty.
            System.out.println("  server: " + hit.method + " " + (url.length() > 90 ? url.substring(0, 90) + "..." : url)
                    + (hit.body.length > 0 ? " (" + hit.body.length + " bytes)" : ""));
        }
        // Clearing here lets each section list only its own hits.
        AdServer.clear();
        if (title != null) {
            System.out.println("== " + title);
        }
    }
}
