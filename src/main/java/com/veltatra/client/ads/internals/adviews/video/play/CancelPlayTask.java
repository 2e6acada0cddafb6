package com.veltatra.client.ads.internals.adviews.video.play;

/**
 * Posted from OnStart: the game is running, so the startup progress dialog goes away.
 */
class CancelPlayTask implements Runnable {
    final GameVideoPlayer player;

    CancelPlayTask(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // No dialog may have been created; then this task does nothing.
        if (player.progressDialog != null) {
            player.progressDialog.cancel();
        }
    }
}
