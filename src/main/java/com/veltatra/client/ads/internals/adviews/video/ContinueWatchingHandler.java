/*
 * Continue button of the close prompt: removes the prompt from MediaPlayer, clears
 * closePromptShown and re-enables the close, volume and download controls.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;

/**
 * 关闭提示中继续观看：移除提示，恢复控件与播放
 */
class ContinueWatchingHandler implements View.OnClickListener {

    final MediaPlayer mediaPlayer;

    ContinueWatchingHandler(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onClick(View v) {
        mediaPlayer.removeView(mediaPlayer.closePrompt);
        mediaPlayer.closePromptShown = false;
        mediaPlayer.closeView.setEnabled(true);
        mediaPlayer.ctrlVolView.setEnabled(true);
        mediaPlayer.downloadTipView.setEnabled(true);
        // Playback resumes only after the controls are usable again.
        mediaPlayer.onResume();
    }
}
