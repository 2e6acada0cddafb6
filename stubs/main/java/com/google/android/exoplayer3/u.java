package com.google.android.exoplayer3;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the repackaged player library (which can't be had): the player. It loads the media
 * through its source on a worker thread, then reports ready, keeps a clock-driven position while
 * playing and reports the end when the position reaches the duration. It decodes and renders
 * nothing. Listeners are called on the main looper.
 */
public class u {

    /**
     * Always the main looper here, while ExoPlayer calls listeners on the looper of the thread
     * that made the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<f_2.a> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            ended = true;
            for (f_2.a listener : listeners) {
                listener.onEnded();
            }
        }
    };

    private com.google.android.exoplayer3.e.f source;
    private boolean playWhenReady;
    private boolean ready;
    private boolean ended;
    private boolean released;
    private long duration;
    private long position;
    /**
     * Clock time when playback last started, or -1 while not playing.
     */
    private long startedAt = -1;

    /**
     * Play when ready.
     */
    public void a(boolean play) {
        playWhenReady = play;
        if (play) {
            startClock();
        } else {
            stopClock();
        }
    }

    /**
     * Adds a listener.
     */
    public void a(f_2.a listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener.
     */
    public void b(f_2.a listener) {
        listeners.remove(listener);
    }

    /**
     * Prepares the media source: it is loaded on a worker thread.
     */
    public void a(final com.google.android.exoplayer3.e.f mediaSource) {
        stopClock();
        source = mediaSource;
        ready = false;
        ended = false;
        position = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long loadedDuration = mediaSource.a();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(mediaSource, loadedDuration);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && source == mediaSource) {
                                for (f_2.a listener : listeners) {
                                    listener.onError(e);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void onLoaded(com.google.android.exoplayer3.e.f mediaSource, long loadedDuration) {
        if (released || source != mediaSource) {
            return;
        }
        duration = loadedDuration;
        ready = true;
        for (f_2.a listener : listeners) {
            listener.onReady();
        }
        if (playWhenReady) {
            startClock();
        }
    }

    /**
     * Seeks to a position in ms.
     */
    public void a(long positionMs) {
        boolean playing = startedAt >= 0;
        stopClock();
        position = Math.max(0, Math.min(positionMs, duration));
        if (playing) {
            startClock();
        }
    }

    /**
     * Stops playback; the position is kept.
     */
    public void c() {
        // Unlike ExoPlayer's stop, which leaves the player idle until it is prepared again, ready
        // stays set here, so a later a(true) resumes from the kept position.
        stopClock();
    }

    /**
     * Releases the player: no event follows.
     */
    public void d() {
        stopClock();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * @return the duration in ms, 0 until ready
     */
    public long g() {
        return ready ? duration : 0;
    }

    /**
     * @return the position in ms
     */
    public long h() {
        if (startedAt < 0) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - startedAt);
    }

    private void startClock() {
        if (ready && !ended && !released && startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
            handler.postDelayed(endTask, duration - position);
        }
    }

    private void stopClock() {
        if (startedAt >= 0) {
            position = h();
            startedAt = -1;
            handler.removeCallbacks(endTask);
        }
    }
}
