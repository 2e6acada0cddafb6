/*
 * Plays one video with the platform android.media.MediaPlayer onto a child SurfaceView and relays
 * its events to the VideoPlayCallback. setVideoPath builds a fresh player and prepares it
 * asynchronously. A start() that comes before onPrepared is kept in a flag and replayed when
 * preparation finishes. The surface and the player can appear in either order: whichever comes
 * second attaches the display. Error, suspend and detaching from the window all release the
 * player, after which setVideoPath must run again.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 视频播放控件，系统MediaPlayer播放到SurfaceView上；离开窗口时释放播放器
 */
public class MeidaPlayerView extends AbVideoView implements SurfaceHolder.Callback,
        android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener {

    /**
     * Null before the first setVideoPath and after release(); prepared is false in both cases, and
     * the calls that use the player check it first.
     */
    private android.media.MediaPlayer player;
    /**
     * 画面可用时的SurfaceHolder
     */
    private SurfaceHolder surfaceHolder;
    private boolean prepared = false;
    /**
     * start() before prepared is kept and run once prepared
     */
    private boolean startRequested = false;
    /**
     * Never reset, not even by setVideoPath or release, so onVideoStart fires at most once per
     * view instance.
     */
    private boolean startReported = false;

    public MeidaPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // The surface fills the view and is centred; its callbacks tell this view when a display
        // exists.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(surfaceView, params);
    }

    @Override
    public void setVideoPlayCallBack(VideoPlayCallback videoPlayCallback) {
        this.videoPlayCallback = videoPlayCallback;
    }

    @Override
    public void setVideoPath(String path) {
        // Releasing first stops and frees any earlier player and clears prepared, so a new path
        // always starts from an unprepared player.
        release();
        player = new android.media.MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // When the surface already exists it is attached now; otherwise surfaceCreated attaches it
        // later.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.setDataSource(path);
            // The result arrives later through onPrepared or onError.
            player.prepareAsync();
        } catch (IOException e) {
            // An IOException goes through the same onError path as player errors, which releases
            // the new player and reports MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as extra. Other
            // exceptions from setDataSource are not caught.
            onError(player, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void start() {
        // Set before the prepared check so that onPrepared can start playback that was asked for
        // too early.
        startRequested = true;
        if (!prepared) {
            return;
        }
        player.start();
        if (videoPlayCallback != null) {
            if (!startReported) {
                startReported = true;
                videoPlayCallback.onVideoStart();
            }
            // Sent on every start, including each resume, while onVideoStart is sent only the
            // first time.
            videoPlayCallback.onVideoProgress();
        }
    }

    @Override
    public void pause() {
        // Clearing the flag means a pause before preparation finishes cancels a pending start.
        startRequested = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        // Resuming is the same as starting, so it also sends onVideoProgress.
        start();
    }

    @Override
    public void suspend() {
        // Suspending frees the player; playback needs a new setVideoPath.
        release();
    }

    @Override
    public int getDuration() {
        // Returns 0 until prepared.
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void onConfigChanged() {
        requestLayout();
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        prepared = true;
        if (videoPlayCallback != null) {
            videoPlayCallback.onVideoPrepared();
        }
        // Replays a start() that was called before preparation finished.
        if (startRequested) {
            start();
        }
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        if (videoPlayCallback != null) {
            videoPlayCallback.onVideoCompletion();
        }
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
        // The player is released before the callback runs, so the callback sees an unprepared
        // view. Returning true marks the error as handled, so the platform player does not also
        // call onCompletion.
        release();
        if (videoPlayCallback != null) {
            videoPlayCallback.onVideoError(what, extra, "MediaPlayer error " + what + "/" + extra);
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // Detaches the player from the surface that is going away; the next surfaceCreated
            // attaches it again.
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the player before the superclass detach runs, so nothing keeps playing once the
        // view is off screen.
        release();
        super.onDetachedFromWindow();
    }

    private void release() {
        // Cleared even when there is no player, so getDuration and getCurrentPosition return 0
        // afterwards.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
