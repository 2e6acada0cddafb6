/*
 * A self-reposting Runnable that samples the video position once a second, stores it in the
 * player's progress field and reports the whole seconds left. It reschedules itself on the
 * player's mainHandler until some other code removes it.
 */
package com.veltatra.client.ads.internals.adviews.video;

/**
 * 每秒更新播放进度与倒计时
 */
class ProgressTicker implements Runnable {

    final MediaPlayer mediaPlayer;

    ProgressTicker(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        int progress = mediaPlayer.videoView.getCurrentPosition();
        mediaPlayer.progress = progress;
        // 时长未知（尚未准备完毕）时不计倒计时，否则会误报0
        if (mediaPlayer.duration > 0) {
            mediaPlayer.updateRemaining(progress);
            if (mediaPlayer.playerListener != null) {
                mediaPlayer.playerListener.onCountdown(Math.max(0, (mediaPlayer.duration - progress) / 1000));
            }
        }
        // Removing before reposting keeps at most one pending copy of this ticker on mainHandler.
        mediaPlayer.mainHandler.removeCallbacks(this);
        mediaPlayer.mainHandler.postDelayed(this, 1000);
    }
}
