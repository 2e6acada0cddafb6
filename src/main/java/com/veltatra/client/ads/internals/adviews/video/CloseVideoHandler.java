/*
 * Confirm button of the close prompt: it closes by handing the player's current progress to
 * playerListener.onPlayProgress; without a listener it does nothing.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * 关闭提示中确认关闭
 */
class CloseVideoHandler implements View.OnClickListener {

    final MediaPlayer mediaPlayer;

    CloseVideoHandler(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer.playerListener != null) {
            mediaPlayer.playerListener.onPlayProgress(mediaPlayer.progress);
        }
    }
}
