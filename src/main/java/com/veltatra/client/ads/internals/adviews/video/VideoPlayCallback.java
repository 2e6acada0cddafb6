/*
 * Callbacks a video view raises as playback is prepared, started, advanced, completed or fails.
 */
package com.veltatra.client.ads.internals.adviews.video;

/**
 * 播放器状态回调
 */
public interface VideoPlayCallback {

    void onVideoPrepared();

    void onVideoProgress();

    void onVideoStart();

    void onVideoCompletion();

    void onVideoError(int what, int extra, String msg);
}
