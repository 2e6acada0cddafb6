package com.veltatra.client.ads.internals.adviews.video.play;

/**
 * Posted from OnError: stops the stream and shows the error. The dialog's OK asks the host to
 * close through message 100.
 */
class PlayVideoTask implements Runnable {
    final GameVideoPlayer player;
    final String message;

    PlayVideoTask(GameVideoPlayer player, String message) {
        this.player = player;
        this.message = message;
    }

    @Override
    public void run() {
        // The stream is stopped before the dialog appears, so the error shows over halted
        // playback.
        player.stopPlayback();
        player.showDialog(message);
    }
}
