/*
 * Drives video ads end to end through the SDK's map-based bridge under Robolectric. A test loads
 * an ad with factory ids 1 and 6 and starts the Host activity with id 7. Host then forwards its
 * lifecycle codes into the map returned for id 8. The Rec maps record every call the SDK makes
 * into the host's listener and parent, and tests compare those calls with expected sequences.
 * Because factory, listener, parent, the ad registry and the AdManager singleton are static, setUp
 * rebuilds or clears each of them before every test. Helpers find the player's overlays by their
 * position from the end of a view group, and step the main looper until a condition holds.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.video.CloseVideoPromptView;
import com.veltatra.client.ads.internals.adviews.video.DownloadInfoPageView;
import com.veltatra.client.ads.internals.adviews.video.ExoPlayerView;
import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.adviews.video.MediaPlayer;
import com.veltatra.client.ads.internals.adviews.video.NetPromptView;
import com.veltatra.client.ads.internals.entity.AdResponse;
import com.veltatra.client.ads.internals.entity.ScreenAdConfig;
import com.veltatra.client.ads.internals.media.AdManager;
import com.veltatra.stubs.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * KEY is the key the loaded ad reports back to the listener. VIDEO is registered with
     * ShadowMediaPlayer in setUp, so the framework player can prepare it.
     */
    static final String KEY = "video-a", VIDEO = "http://cdn.example/video.mp4";

    /** A host-side Map recording the SDK's calls. */
    static class Rec extends HashMap<Object, Object> {
        /**
         * Each SDK call passes its arguments as one Object[] key, stored here as a list so
         * assertEquals can compare it with asList(...); a key that is not an Object[] makes the
         * cast throw ClassCastException.
         */
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        public Object get(Object key) {
            calls.add(asList((Object[]) key));
            return null;
        }
    }

    /**
     * These are static because Robolectric creates Host by reflection, so Host can only reach them
     * through static fields; setUp replaces all three before each test.
     */
    static Map factory;
    static Rec listener, parent;

    /** The host's video activity: hands its lifecycle to the map of factory id 8. */
    public static class Host extends Activity {
        /**
         * sdk is the per-activity map the factory returns for id 8; call wraps its varargs as the
         * single array key the bridge expects.
         */
        Map sdk;

        void call(Object... args) {
            sdk.get(args);
        }

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // This must run before call(1, ...), since call dereferences sdk.
            sdk = (Map) factory.get(new Object[]{8, this, listener});
            // flow expects the parent map to see codes 1, 3 and 6 in that order, one for each of
            // onCreate, onStart and onResume.
            call(1, state, parent);
        }

        @Override
        protected void onStart() {
            super.onStart();
            call(3);
        }

        @Override
        protected void onResume() {
            super.onResume();
            call(6);
        }

        @Override
        protected void onPause() {
            // Code 5 goes out before super.onPause, the reverse of the other callbacks, which call
            // super first.
            call(5);
            super.onPause();
        }
    }

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // AdServer records every request; clearing it lets hit() and hitsMatching see only this
        // test's traffic.
        AdServer.start();
        AdServer.clear();
        ((Map) ReflectionHelpers.getStaticField(AdRegistry.class, "ads")).clear();
        // With instance set to null, the next AdManager.getInstance builds a fresh manager on this
        // test's application.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        SdkEnvironment.getInstance().exoPlayerDisabled = false;
        // MediaInfo(5000, 10) gives the video a 5000 ms duration and a 10 ms preparation delay in
        // the shadow player, which is why 7000 ms of idling in flow reaches the end of the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 10));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        factory = new AYFactoryBridgeMap();
        listener = new Rec();
        parent = new Rec();
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 400 rounds, each sleeping 10 ms of real time and idling 50 ms of looper
     * time, so at most about 4 s real and 20000 ms looper time pass; the final assertTrue fails
     * the test if the condition never held.
     */
    static void until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue(c.getAsBoolean());
    }

    static void hit(String part) throws InterruptedException {
        until(() -> !AdServer.hitsMatching(part).isEmpty());
    }

    /**
     * The appId selects the server's response, and flow passes one that makes the player an
     * ExoPlayerView. The first listener call must be [5, KEY] before a test may show the ad.
     */
    void load(String appId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("$activityClass", Host.class);
        params.put("$serviceClass", Service.class);
        factory.get(new Object[]{1, app, params, false, 34});
        factory.get(new Object[]{6, app, "vk", listener});
        until(() -> !listener.calls.isEmpty());
        assertEquals(asList(5, KEY), listener.calls.get(0));
    }

    Host show() {
        factory.get(new Object[]{7, app, KEY});
        // Id 7 starts an activity; that intent is taken from the shadow application and driven
        // through create, start and resume by setup().
        return Robolectric.buildActivity(Host.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    static View content(Activity a) {
        // Returns the view the activity placed in its content frame, which is the player while the
        // video runs and the landing page afterwards.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The playing MediaPlayer, once the countdown shows. */
    static MediaPlayer player(Activity a) throws InterruptedException {
        // The MediaPlayer is the content view's first child; waiting until left() is positive
        // ensures the countdown has started.
        MediaPlayer mp = (MediaPlayer) ((ViewGroup) content(a)).getChildAt(0);
        until(() -> left(mp) > 0);
        return mp;
    }

    /** The overlays on the video: 3 volume, 2 close bar, 1 download tip. */
    static View control(MediaPlayer mp, int fromEnd) {
        // mp.getChildAt(0) is the video view, and the overlays are its last three children;
        // fromEnd 1 is the last child.
        return last((ViewGroup) mp.getChildAt(0), fromEnd);
    }

    static View last(ViewGroup g, int fromEnd) {
        // For example, with 5 children and fromEnd 3 this returns index 2.
        return g.getChildAt(g.getChildCount() - fromEnd);
    }

    /** Seconds left on the close bar plus one; 0 while it shows nothing. */
    static int left(MediaPlayer mp) {
        CharSequence text = ((TextView) ((ViewGroup) control(mp, 2)).getChildAt(0)).getText();
        // Adding one separates a displayed "0" (result 1) from empty text (result 0); for example,
        // "4" gives 5.
        return text.length() == 0 ? 0 : Integer.parseInt(text.toString()) + 1;
    }

    /** Button i of the close prompt (0 close, 1 continue) or of the net prompt (1 confirm). */
    static View button(View prompt, int i) {
        // The net prompt's buttons are its direct children, with child 0 being the message text;
        // the close prompt keeps its buttons inside its second child.
        return prompt instanceof NetPromptView ? ((ViewGroup) prompt).getChildAt(i)
                : ((ViewGroup) ((ViewGroup) prompt).getChildAt(1)).getChildAt(i);
    }

    void flow(String appId, boolean exo) throws Exception {
        load(appId);
        Host a = show();
        // The parent map's calls, reduced to their first element, must be exactly 1, 3, 6.
        assertEquals(asList(1, 3, 6), Arrays.asList(parent.calls.stream().map(c -> c.get(0)).toArray()));
        MediaPlayer mp = player(a);
        assertEquals(exo, mp.getChildAt(0) instanceof ExoPlayerView);
        for (int i = 1; i <= 3; i++) {
            // All three overlays (volume, close bar and download tip) must be visible while the
            // video plays.
            assertEquals(View.VISIBLE, control(mp, i).getVisibility());
        }
        int before = left(mp);
        // Two seconds of looper time must lower the countdown.
        idle(2000);
        assertTrue(left(mp) < before);
        // This brings the total idle time to 7000 ms, past the 5000 ms duration, so the content
        // switches to the landing page.
        idle(5000);
        LandingPageView landing = (LandingPageView) content(a);
        // Child 2 of the landing page is the replay control, which is shown after a finished video
        // and clicked below.
        assertEquals(View.VISIBLE, landing.getChildAt(2).getVisibility());
        hit("video_countdown_end");
        hit("video_end");
        hit("landing_show");
        // By the end of the first play, the listener has received exactly these three calls, in
        // this order.
        assertEquals(asList(asList(5, KEY), asList(7), asList(8, false)), listener.calls);
        if (exo) {
            // With ExoPlayer, wait until the rewriter maps VIDEO to a file: URL, meaning the video
            // is cached locally.
            until(() -> AdManager.getInstance(app).getUrlRewriter().rewriteUrl(VIDEO).startsWith("file:"));
        }
        // This is the number of video downloads so far, used to show that a cached replay fetches
        // nothing.
        int fetched = AdServer.hitsMatching("video.mp4").size();

        landing.getChildAt(2).performClick();
        idle(0);
        hit("video_replay");
        mp = player(a);
        assertEquals(exo, mp.getChildAt(0) instanceof ExoPlayerView);
        if (exo) {
            assertEquals(fetched, AdServer.hitsMatching("video.mp4").size());
        }
        idle(2000);
        // On a replay, the close bar skips straight back to the same landing instance with no
        // prompt. The listener's fourth call is code 9, carrying a value of at least 1000 after
        // 2000 ms of play.
        control(mp, 2).performClick();
        assertEquals(9, listener.calls.get(3).get(0));
        assertTrue((int) listener.calls.get(3).get(1) >= 1000);
        assertTrue(content(a) == landing);

        // Child 1 of the landing page closes the ad: the listener gets [11, false], the activity
        // finishes and the registry ends empty.
        landing.getChildAt(1).performClick();
        idle(0);
        assertEquals(asList(11, false), listener.calls.get(4));
        hit("landing_close");
        assertTrue(a.isFinishing());
        assertEquals(0, AdRegistry.getAdCount());
    }

    @Test
    public void playsThroughTheStartToLandingReplayAndClose() throws Exception {
        flow("app-1", false);
    }

    @Test
    public void exoPlayerReplaysFromTheCache() throws Exception {
        // This appId makes the server's response select ExoPlayerView.
        flow("jxautsxy", true);
    }

    @Test
    public void exoPlayerStartKeepsItsPlayerAndResumeAfterSuspendPreparesAgain() {
        // This test checks that start reuses the player object built by setVideoPath, and that
        // resume after suspend leaves a player in place.
        ExoPlayerView view = new ExoPlayerView(app);
        view.setVideoPath(VIDEO);
        Object player = ReflectionHelpers.getField(view, "player");
        view.start();
        assertSame(player, ReflectionHelpers.getField(view, "player"));
        view.suspend();
        view.resume();
        assertNotNull(ReflectionHelpers.getField(view, "player"));
    }

    @Test
    public void activityWhoseAdIsGoneFinishes() {
        // setUp emptied the registry, so no ad matches this key and Host must finish during setup.
        Intent intent = new Intent(app, Host.class).putExtra("videoAdKey", KEY);
        assertTrue(Robolectric.buildActivity(Host.class, intent).setup().get().isFinishing());
    }

    @Test
    public void reportsFireTheAdsUrlsForTheirCode() throws Exception {
        load("app-1");
        // Clearing the hits made during loading means the final count sees only report traffic.
        AdServer.clear();
        ScreenAdConfig xy = new ScreenAdConfig(app);
        xy.downX = 1;
        xy.downY = 2;
        xy.upX = 3;
        xy.upY = 4;
        AdRegistry.reportTouch(KEY, 0, xy);
        AdRegistry.reportProgress(KEY, 101009, 7);
        AdRegistry.reportProgress(KEY, 5, 0);
        hit("video_close?ad=video-a");
        hit("video_click?ad=video-a&down_x=1&down_y=2&up_x=3&up_y=4");
        // The three reports must yield exactly two requests: a close, and a click with the touch
        // coordinates in its query. The 200 ms wait lets any stray request arrive before the
        // count.
        Thread.sleep(200);
        assertEquals(2, AdServer.hits().size());
    }

    @Test
    public void adWithoutVideoOpensOnTheLandingPage() throws Exception {
        // An empty video URL makes isVideoAvailable false.
        AdResponse empty = new AdResponse();
        empty.setVideoUrl("");
        assertFalse(empty.isVideoAvailable());
        load("app-1");
        // With this URL set, the ad opens straight on the landing page, with the replay control
        // gone because there is no video to replay.
        AdRegistry.findAd(KEY).setVideoUrl("http://cdn.example/AYAPPVIDEO.mp4");
        LandingPageView landing = (LandingPageView) content(show());
        assertEquals(View.GONE, landing.getChildAt(2).getVisibility());
        hit("landing_show");
    }

    @Test
    public void volumeTogglesAndCloseAsksFirst() throws Exception {
        load("app-1");
        Host a = show();
        MediaPlayer mp = player(a);
        AudioManager audio = a.getSystemService(AudioManager.class);
        // The volume overlay toggles the music stream's mute on each click.
        control(mp, 3).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        control(mp, 3).performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // On the first play, the close bar opens a CloseVideoPromptView over the player, disables
        // the volume control and freezes the countdown. Button 1 removes the prompt and resumes
        // both.
        control(mp, 2).performClick();
        idle(0);
        View prompt = last(mp, 1);
        assertTrue(prompt instanceof CloseVideoPromptView);
        assertFalse(control(mp, 3).isEnabled());
        int paused = left(mp);
        idle(2000);
        assertEquals(paused, left(mp));
        button(prompt, 1).performClick();
        idle(2000);
        assertEquals(-1, mp.indexOfChild(prompt));
        assertTrue(control(mp, 3).isEnabled());
        assertTrue(left(mp) < paused);

        control(mp, 2).performClick();
        idle(0);
        // Button 0 closes the ad: the listener's second call is code 9, video_close is reported,
        // the activity finishes and the registry empties.
        button(last(mp, 1), 0).performClick();
        assertEquals(9, listener.calls.get(1).get(0));
        hit("video_close");
        assertTrue(a.isFinishing());
        assertEquals(0, AdRegistry.getAdCount());
    }

    @Test
    public void downloadTipChecksTheNetworkOrOpensTheInfoPage() throws Exception {
        load("app-1");
        MediaPlayer mp = player(show());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With no active network, the tip shows a NetPromptView telling the user the network is
        // poor and to try later; confirming only removes the prompt and starts no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        control(mp, 1).performClick();
        idle(0);
        NetPromptView prompt = (NetPromptView) last(mp, 1);
        assertEquals("当前网络环境不佳，请稍后再试", ((TextView) prompt.getChildAt(0)).getText().toString());
        button(prompt, 1).performClick();
        idle(0);
        assertEquals(-1, mp.indexOfChild(prompt));
        assertNull(shadowOf(app).getNextStartedService());

        // On a mobile connection, the prompt asks to confirm a download off Wi-Fi. Confirming
        // starts a service with the apk URL and comeFrom 14, and the listener gets [10].
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        control(mp, 1).performClick();
        idle(0);
        prompt = (NetPromptView) last(mp, 1);
        assertEquals("当前处于非wifi环境，确认下载？", ((TextView) prompt.getChildAt(0)).getText().toString());
        button(prompt, 1).performClick();
        idle(0);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("http://apk-bucket.example/app.apk", download.getStringExtra("downloadUrl"));
        assertEquals(14, download.getIntExtra("comeFrom", 0));
        assertEquals(asList(10), listener.calls.get(1));

        // After setAdType(1), the same tip instead reveals a DownloadInfoPageView, the content's
        // second child, whose WebView loads the apk URL.
        AdRegistry.findAd(KEY).setAdType(1);
        Host b = show();
        control(player(b), 1).performClick();
        idle(0);
        DownloadInfoPageView info = (DownloadInfoPageView) ((ViewGroup) content(b)).getChildAt(1);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("http://apk-bucket.example/app.apk", shadowOf((WebView) info.getChildAt(0)).getLastLoadedUrl());
    }
}
