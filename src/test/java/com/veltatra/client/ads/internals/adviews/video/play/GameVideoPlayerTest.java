/*
 * Takes a video ad to its landing page and on into the game launched from it, all on Robolectric's
 * main looper. Before each test the factory is set up with HostActivity and sent id 6 with the
 * host Map. Setup then waits for the host's first call and passes that call's second element to id
 * 7, and builds the activity that id 7 started. It plays a 5-second video, idles past its end and
 * picks up the landing page's yezi JavaScript interface. playGame calls that interface. The tests
 * then check orientation, the ShadowPA config, audio, touch mapping, the floating ball's download,
 * the close prompt, the long countdown and the error dialogs.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.sdkbridge.AYFactoryBridgeMap;
import com.veltatra.stubs.AdServer;
import com.veltatra.stubs.ShadowPA;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GameVideoPlayerTest {

    /**
     * Counts finish calls so that tests can check how many times the game closed the activity.
     */
    public static class HostActivity extends Activity {
        int finishes;

        public void finish() {
            finishes++;
            super.finish();
        }
    }

    /**
     * A synchronized Vector, because the setup loop reads it between sleeps while the SDK's calls
     * add to it.
     */
    final List<Object[]> hostCalls = new Vector<>();
    /**
     * Records every key array the SDK passes in and answers each one with null.
     */
    final Map host = new HashMap() {
        public Object get(Object key) {
            hostCalls.add((Object[]) key);
            return null;
        }
    };
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    HostActivity activity;
    Object jsBridge;

    /** Through the start: the video ad loads, plays, and its landing page shows. */
    @Before
    public void openLandingPage() throws Exception {
        AdServer.start();
        ShadowPA.reset();
        // Clears the SdkEnvironment singleton so that each test sets it up again through factory
        // id 1.
        ReflectionHelpers.setStaticField(SdkEnvironment.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        Map factory = new AYFactoryBridgeMap();
        factory.get(new Object[]{1, app, Map.of("$serviceClass", Service.class, "$activityClass", HostActivity.class),
                false, 34});
        factory.get(new Object[]{6, app, "key-1", host});
        // Runs at most 500 rounds of 20 ms, about 10 s, idling the looper until the host has
        // received its first call.
        for (int i = 0; i < 500 && hostCalls.isEmpty(); i++) {
            looper.idle();
            Thread.sleep(20);
        }
        // The first host call's second element is what id 7 takes. The activity it starts is then
        // built from the next started intent.
        factory.get(new Object[]{7, app, hostCalls.get(0)[1]});
        activity = Robolectric.buildActivity(HostActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        // Gives the video URL a 5000 ms duration so that the 6 s idle below plays it to its end
        // and the landing page can show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ((Map) factory.get(new Object[]{8, activity, host})).get(new Object[]{1, null, host});
        looper.idleFor(Duration.ofSeconds(6));
        jsBridge = shadowOf(((LandingPageView) content()).getLandingWebView()).getJavascriptInterface("yezi");
    }

    /** The landing page's yezi.playGame: message 99. */
    void playGame() {
        // _GAME_ORI 0 goes with the landscape orientation asserted later, and _APP_ID must show up
        // as the ShadowPA config's appID.
        ReflectionHelpers.callInstanceMethod(jsBridge, "playGame", ReflectionHelpers.ClassParameter.from(
                String.class, "{_GAME_ID:1001,_GAME_ORI:0,_APP_ID:'sample-app'}"));
        looper.idle();
    }

    ViewGroup content() {
        // The ad's own view is the first child of the content frame: the LandingPageView after
        // setup, and the game layout once playGame has run.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Sends a down and an up at the same point, both at time 0, as one tap.
     */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Child 1 of the game layout opens the prompt. The button is then looked up by its text in the
     * layout's last child, which is where the prompt appears.
     */
    void closePrompt(ViewGroup game, String button) {
        game.getChildAt(1).performClick();
        ArrayList<View> found = new ArrayList<>();
        game.getChildAt(game.getChildCount() - 1).findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        looper.idle();
    }

    @Test
    public void gamePlaysInLandscapeCountsDownAndCloses() {
        // Counts every byte written to an AudioTrack. The total must equal AUDIO_CHUNKS times
        // AUDIO_CHUNK_BYTES, so all streamed audio has to be played.
        int[] audioBytes = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes[0] += data.length);
        playGame();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("sample-app", ShadowPA.getConfig().appID);
        // The progress dialog is showing while the game starts and must be dismissed once the
        // ShadowPA callbacks have run.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowPA.awaitCallbacks();
        looper.idle();
        assertFalse(progress.isShowing());
        assertEquals(ShadowPA.AUDIO_CHUNKS * ShadowPA.AUDIO_CHUNK_BYTES, audioBytes[0]);

        ViewGroup game = content();
        // Worked numbers: x 80 / 320 = 0.25, and y 1 - 235 / 470 = 0.5. The down and the up each
        // add one touch point.
        tap(game.getChildAt(0), 80, 235);
        // fractions of the 320 x 470 screen, y flipped
        assertEquals("[TouchPoint[index:0, type:8, x:0.25, y:0.5], TouchPoint[index:0, type:9, x:0.25, y:0.5]]",
                ShadowPA.getTouchPoints().toString());
        // a second finger goes down at its own point, the first one staying
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        points[0].x = 80;
        points[0].y = 235;
        points[1].x = 160;
        points[1].y = 47;
        // The pointer index 1 is shifted into the action. The new point keeps index 1: x 160 / 320
        // = 0.5 and y 1 - 47 / 470 = 0.9, appended as the third point.
        game.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("TouchPoint[index:1, type:8, x:0.5, y:0.9]", ShadowPA.getTouchPoints().get(2).toString());
        // the floating ball starts the download
        tap(game.getChildAt(3), 10, 10);
        Intent ball = shadowOf(activity).getNextStartedService();
        assertEquals("http://apk-bucket.example/app.apk", ball.getStringExtra("downloadUrl"));
        // as a landing-page download, so the start of the download is reported
        assertEquals(12, ball.getIntExtra("comeFrom", 0));

        // Each prompt button closes the activity once. The 下载 button also starts a service
        // carrying the ad's key, video-a, in downloadAdKey.
        closePrompt(game, "关闭");
        assertEquals(1, activity.finishes);
        closePrompt(game, "下载");
        assertEquals("video-a", shadowOf(activity).getNextStartedService().getStringExtra("downloadAdKey"));
        assertEquals(2, activity.finishes);

        // of 3 hours only the last 29 s show
        TextView countdown = (TextView) game.getChildAt(2);
        // Counted from the game's start, 10769 s leaves 31 s of the 10800 s and the countdown
        // stays hidden. One more second shows it reading 29, and 30 s later the time is up and the
        // activity finishes for the third time.
        looper.idleFor(Duration.ofSeconds(10769));
        assertEquals(View.GONE, countdown.getVisibility());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("29", countdown.getText().toString());
        looper.idleFor(Duration.ofSeconds(30));
        assertEquals(3, activity.finishes);
    }

    @Test
    public void initFailureAndStreamErrorShowDialogsWhoseOkCloses() {
        // With init result 3, init fails, and the dialog's message must contain "错误码 3".
        ShadowPA.setInitResult(3);
        playGame();
        assertDialogClosesOnOk("错误码 3", 1);
        // the server drops the game
        ShadowPA.setInitResult(0);
        playGame();
        ShadowPA.sendError(7);
        ShadowPA.awaitCallbacks();
        looper.idle();
        // Each playGame calls Init. Only the second run gets to Start, and the error sent during
        // it leads to Stop.
        assertEquals("[Init, Init, Start, Stop]", ShadowPA.getCalls().toString());
        assertDialogClosesOnOk("连接游戏服务器失败", 2);
    }

    /**
     * Clicks the dialog's negative button, which the test name calls OK, and checks the running
     * count of finished activities.
     */
    void assertDialogClosesOnOk(String text, int finishes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(text));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        looper.idle();
        assertEquals(finishes, activity.finishes);
    }
}
