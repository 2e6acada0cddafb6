/*
 * Plays an ad video through the bundled ExoPlayer library inside a black layout, with a centred
 * spinner shown while loading. setVideoPath stores the address and calls prepareVideo.
 * prepareVideo tears down any previous player, takes audio focus and builds the data and extractor
 * factories once. It then creates a fresh player bound to the SimpleExoPlayerView, rewrites the
 * address through the AdManager's UrlRewriter and hands the resulting media source to the player.
 * pause, seekTo and the position getters act only while a player exists, and start and resume
 * rebuild one when it does not. releasePlayer is the one place that drops the player and gives
 * audio focus back, and is reached from prepareVideo, suspend and detaching from the window.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.media.AdManager;
import com.veltatra.client.ads.internals.media.PlayerControl;
import com.veltatra.client.ads.internals.media.UrlRewriter;
import com.veltatra.client.ads.internals.utils.Logger;
import com.google.android.exoplayer3.c.c_2;
import com.google.android.exoplayer3.f_2;
import com.google.android.exoplayer3.g_2;
import com.google.android.exoplayer3.ui2.SimpleExoPlayerView;

import java.io.File;

/**
 * 视频播放组件，继承自AbVideoView
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ExoPlayerView extends AbVideoView implements PlayerControl {

    /**
     * handler 控制
     */
    Handler handler = null;

    /**
     * 视频播放控件
     */
    com.google.android.exoplayer3.u player = null;


    /**
     * The on-screen surface; it is created once in initView and only the player attached to it is
     * swapped by prepareVideo.
     */
    SimpleExoPlayerView playerView = null;

    /**
     * 播放状态
     */
    int playState = 0;

    /**
     * 进度条
     */
    private View progressBar;

    /**
     * 是否已报告开始
     */
    private Boolean startReported = false;

    /**
     * Application context used for the player, the audio service and the spinner; initView still
     * gets the constructor's own context for the player view.
     */
    private Context mContext;
    /**
     * Built lazily on the first prepareVideo and kept across player rebuilds, since releasePlayer
     * clears only the player.
     */
    com.google.android.exoplayer3.c.j extractorsFactory;
    com.google.android.exoplayer3.h.f.a dataSourceFactory;

    /**
     * Created in initView; prepareVideo recreates it only if it is null.
     */
    com.google.android.exoplayer3.h.j bandwidthMeter;
    /**
     * Last address given to setVideoPath, before rewriting; start and resume rebuild from it, and
     * prepareVideo does nothing while it is null.
     */
    private Uri videoUri;

    /**
     * 暂停时记录的播放位置
     */
    private int mCurrentPosition;


    /**
     * One listener object for the life of the view: it is registered on each new player in
     * prepareVideo and removed in releasePlayer, so removal always targets the same instance that
     * was added.
     */
    f_2.a eventListener = new ExoPlayerEventListener(this);

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be set before initView, because addProgressBar builds the spinner from mContext.
        mContext = context.getApplicationContext();
        initView(context);
    }

    protected void initView(Context context) {
        // In a layout editor preview nothing is built, leaving playerView, handler and the spinner
        // null.
        if(isInEditMode()){
            return;
        }
        setBackgroundColor(Color.BLACK);
        playerView = new SimpleExoPlayerView(context);
        playerView.setResizeMode(1);
        // With the built-in controller off, playback is driven only by this class's methods.
        playerView.setUseController(false);


        handler = new Handler();
        bandwidthMeter = new com.google.android.exoplayer3.h.j();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.setLayoutParams(params);
        // Added before the spinner, so the spinner is drawn on top of the video.
        addView(playerView);
        addProgressBar();


    }



    private void addProgressBar() {
        progressBar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        // Hidden until startLoading; stopLoading hides it again.
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 设置播放地址
     *
     * @param path
     */
    @Override
    public void setVideoPath(String path) {
        videoUri = Uri.parse(path);
        // The player is rebuilt on every call, even when the path has not changed.
        prepareVideo();
        requestLayout();
        invalidate();
    }

    private void prepareVideo() {
        if (videoUri != null) {
            // Releasing first sets player to null, so the null check below always builds a new
            // player. The old listener and audio focus are also let go before being taken again.
            releasePlayer(false);
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested with no change listener, so this view is not told when another
            // app takes focus.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                // These two factories are built on each call and are used only to create the
                // player; the media source below uses dataSourceFactory instead.
                com.google.android.exoplayer3.g.a.a_2 httpDataSourceFactory =
                        new com.google.android.exoplayer3.g.a.a_2(bandwidthMeter);
                com.google.android.exoplayer3.g.d sourceFactory =
                        new com.google.android.exoplayer3.g.d(httpDataSourceFactory);
                if(player ==null){
                    player = g_2.a(mContext, sourceFactory);
                }
                player.a(true);
                if(bandwidthMeter==null){
                     bandwidthMeter = new com.google.android.exoplayer3.h.j();
                }
                if(dataSourceFactory ==null){
                    dataSourceFactory = new com.google.android.exoplayer3.h.m(mContext,
                            com.google.android.exoplayer3.i.u.a(mContext, "yourApplicationName"), bandwidthMeter);
                }
                if(extractorsFactory==null){
                    extractorsFactory = new c_2();
                }
                playerView.setPlayer(player);
                // The address is rewritten on every prepare, so videoUri keeps the original and
                // each rebuild rewrites from it.
                UrlRewriter urlRewriter = AdManager.getInstance(mContext).getUrlRewriter();
                Uri uri = Uri.parse(urlRewriter.rewriteUrl(videoUri.toString()));
                com.google.android.exoplayer3.e.f videoSource = new com.google.android.exoplayer3.e.f(uri,
                        dataSourceFactory, extractorsFactory, null, null);
                // The spinner appears before the source is handed over; within this class only
                // resume hides it again, through stopLoading.
                startLoading();
                player.a(eventListener);
                player.a(videoSource);
            }catch (Exception e){
                Logger.w(e.getMessage());
            }

        }
    }

    /**
     * Does nothing when no player exists, so repeated calls from suspend, detach and prepareVideo
     * are no-ops. Otherwise it removes the shared listener, drops the player reference and
     * abandons audio focus.
     */
    private void releasePlayer(boolean gotoParking) {
        if (player != null) {
            player.d();
            player.b(eventListener);
            player = null;
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    private void startLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCacheFile(File file, String url, int percent) {

    }

    // 为播放视频设置Listener
    @Override
    public void setVideoPlayCallBack(VideoPlayCallback videoPlayCallback) {
        this.videoPlayCallback = videoPlayCallback;
    }

    @Override
    public void onConfigChanged() {

    }

    /**
     * 播放器状态该为播放
     */
    @Override
    public void resume() {
        // Fires before the player check, so it is sent even when resume has to rebuild through
        // start.
        if (videoPlayCallback != null) {
            videoPlayCallback.onVideoProgress();
        }
        
        if (player != null) {
            player.a(true);
            Logger.info("RESUME  mCurrentPosition: " + mCurrentPosition);
            // Returns to the position saved by pause; if pause never ran, this seeks to 0.
            seekTo(mCurrentPosition);
            stopLoading();
        } else {
            // Without a player (after suspend, detach or a failed build), start rebuilds from
            // videoUri, and mCurrentPosition is not applied on this path.
            start();
        }
    }

    /**
     * Position in milliseconds; the call is ignored while no player exists.
     */
    public void seekTo(int msec) {
        if (hasPlayer()) {
            player.a((long) msec);
        }
    }

    @Override
    public void start() {
        // With a null videoUri, prepareVideo does nothing, so start then reports nothing either.
        if (!hasPlayer()) {
            prepareVideo();
        }
        if (hasPlayer()) {
            // startReported is only ever set to true in this class, so onVideoStart and this first
            // onVideoProgress fire at most once per view, even across player rebuilds.
            if (videoPlayCallback != null && playState != 3 && !startReported) {// 报告开始
                startReported = true;
                playState = 3;
                videoPlayCallback.onVideoStart();// 报告开始
                videoPlayCallback.onVideoProgress();// 开始播放
            }
        }
    }

    private boolean hasPlayer() {
        return player != null;
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        if (hasPlayer()) {
            Logger.info("PAUSE  mCurrentPosition: " + mCurrentPosition);
            // Saved so resume can seek back to it; the value comes through getCurrentPosition and
            // is therefore 0 if no player exists.
            mCurrentPosition = getCurrentPosition();
            playState = 4;
            if (player != null) {
                player.a(false);
                player.c();
            }
        }
    }

    /**
     * @return 获取播放位置
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 without a player; otherwise the player's long value is narrowed to int.
        return hasPlayer() ? (int) player.h() : 0;
    }

    /**
     * 挂起
     */
    @Override
    public void suspend() {
        // Unlike pause, suspend saves no position, so a later resume rebuilds through start and
        // does not seek.
        releasePlayer(false);
    }

    /**
     * 离开窗口时释放播放器
     */
    @Override
    protected void onDetachedFromWindow() {
        releasePlayer(false);
        super.onDetachedFromWindow();
    }

    /**
     * @return 获取播放时长
     */
    @Override
    public int getDuration() {
        // Returns 0 without a player; otherwise the player's long value is narrowed to int.
        return hasPlayer() ? (int) player.g() : 0;
    }


    /**
     * 进度条消失
     */
    final void stopLoading() {
        // Can be called repeatedly. It hides the spinner and also makes the player view's own
        // background transparent.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        playerView.setBackgroundColor(Color.TRANSPARENT);
    }

}
