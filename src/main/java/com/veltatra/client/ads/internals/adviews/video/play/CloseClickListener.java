/*
 * Sends close request 100 to the player's callback handler when the close button of the exit
 * prompt is tapped.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.os.Message;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final GameVideoPlayer player;

    CloseClickListener(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        Message message = Message.obtain();
        // Every exit path sends this same code 100, and nothing is sent if no handler was set.
        message.what = 100;
        if (player.callbackHandler != null) {
            player.callbackHandler.sendMessage(message);
        }
    }
}
