// Stand-in for the native streaming library behind cn.tellanor.pa.PA and the game server it talks to, neither of
// which can be had. A Robolectric shadow: robolectric.properties lists it under shadows= and sets
// instrumentedPackages=cn.tellanor.pa, so PA's native methods land here. Only those the SDK calls are shadowed: Init
// and Start answer 0, and each call is recorded. After Start the library's own thread calls back OnStatus,
// OnStart(2, 44100) and a few chunks of silent audio; OnError comes when a test asks for it. No video is streamed.
// Tests drive it through the static methods below and call reset() before each test: Robolectric resets only its own
// shadows.
package com.veltatra.stubs;

import android.view.Surface;

import cn.tellanor.pa.PA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@Implements(PA.class)
public class ShadowPA {
    public static final int CHANNELS = 2;
    public static final int SAMPLE_RATE = 44100;
    public static final int AUDIO_CHUNKS = 4;
    /** Silent 16-bit PCM, 1024 stereo frames a chunk. */
    public static final int AUDIO_CHUNK_BYTES = 4096;

    private static final List<String> calls = new ArrayList<>();
    private static final List<PA.TouchPoint> touchPoints = new ArrayList<>();
    private static int initResult = 0;
    private static PA.Config config;
    private static volatile PA.IPACallBack callBack;
    private static volatile boolean running;
    private static ExecutorService library = newLibraryThread();

    @Implementation
    protected int Init(PA.Config conf) {
        calls.add("Init");
        config = conf;
        return initResult;
    }

    @Implementation
    protected void Uninit() {
        calls.add("Uninit");
    }

    @Implementation
    protected int Start(int windowWidth, int windowHeight, PA.IPACallBack cb, Surface videoSurface) {
        calls.add("Start");
        callBack = cb;
        running = true;
        library.execute(() -> {
            if (running) {
                cb.OnStatus(0);
            }
            if (running) {
                cb.OnStart(CHANNELS, SAMPLE_RATE);
            }
            for (int i = 0; i < AUDIO_CHUNKS && running; i++) {
                cb.OnAudioData(new byte[AUDIO_CHUNK_BYTES]);
            }
        });
        return 0;
    }

    /** Returns once the library's thread has made its last callback. */
    @Implementation
    protected void Stop() {
        calls.add("Stop");
        running = false;
        awaitCallbacks();
    }

    @Implementation
    protected void SendTouchPoint(PA.TouchPoint tp) {
        touchPoints.add(tp);
    }

    /** Makes the next Init calls answer this code instead of 0. */
    public static void setInitResult(int code) {
        initResult = code;
    }

    /** The game server drops the stream: OnError(code) from the library's thread, if running. */
    public static void sendError(int code) {
        library.execute(() -> {
            if (running) {
                callBack.OnError(code);
            }
        });
    }

    /** Waits until every callback queued so far has run; their posts still need the main looper. */
    public static void awaitCallbacks() {
        try {
            library.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Init, Uninit, Start and Stop in the order they were called. */
    public static List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public static List<PA.TouchPoint> getTouchPoints() {
        return new ArrayList<>(touchPoints);
    }

    /** The Config handed to the last Init. */
    public static PA.Config getConfig() {
        return config;
    }

    public static void reset() {
        running = false;
        library.shutdownNow();
        library = newLibraryThread();
        calls.clear();
        touchPoints.clear();
        initResult = 0;
        config = null;
        callBack = null;
    }

    private static ExecutorService newLibraryThread() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "pa-stand-in");
            t.setDaemon(true);
            return t;
        });
    }
}
