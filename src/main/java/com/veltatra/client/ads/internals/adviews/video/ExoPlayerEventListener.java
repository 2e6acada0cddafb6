/*
 * Forwards the ExoPlayerView player's events to the view's videoPlayCallback when one is set:
 * ready first calls stopLoading and reports prepared, end reports completion, and an error is
 * reported as an unknown media error with extra 99 and the exception's message.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.google.android.exoplayer3.f_2;

/**
 * ExoPlayerView的播放器事件，错误以extra 99上报（之后改用系统播放器）
 */
class ExoPlayerEventListener implements f_2.a {

    final ExoPlayerView playerView;

    ExoPlayerEventListener(ExoPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onReady() {
        playerView.stopLoading();
        if (playerView.videoPlayCallback != null) {
            playerView.videoPlayCallback.onVideoPrepared();
        }
    }

    @Override
    public void onEnded() {
        if (playerView.videoPlayCallback != null) {
            playerView.videoPlayCallback.onVideoCompletion();
        }
    }

    @Override
    public void onError(Exception error) {
        if (playerView.videoPlayCallback != null) {
            playerView.videoPlayCallback.onVideoError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 99, error.getMessage());
        }
    }
}
