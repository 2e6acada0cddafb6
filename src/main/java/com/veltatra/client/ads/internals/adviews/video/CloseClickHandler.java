/*
 * Click on the video's close bar: with showCloseWhenDone set it reports the current progress to
 * playerListener at once.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * 点击关闭栏：显示关闭按钮时（落地页回放）直接关闭，否则暂停并询问
 */
class CloseClickHandler implements View.OnClickListener {

    final MediaPlayer mediaPlayer;

    CloseClickHandler(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer.showCloseWhenDone) {
            if (mediaPlayer.playerListener != null) {
                mediaPlayer.playerListener.onPlayProgress(mediaPlayer.progress);
            }
        } else {
            // Pausing first keeps the video from running on under the close prompt.
            mediaPlayer.onPause();
            mediaPlayer.showClosePrompt();
        }
    }
}
