/*
 * Cancel button of the start-up progress dialog: it dismisses the dialog and sends close request
 * 100 to the player's callback handler, before the game has finished starting.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.content.DialogInterface;
import android.os.Message;

class ProgressCancelListener implements DialogInterface.OnClickListener {
    final GameVideoPlayer player;


    ProgressCancelListener(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        Message message = Message.obtain();
        message.what = 100;
        // If no callback handler is set, the dialog closes and nothing else happens.
        if (player.callbackHandler != null) {
            player.callbackHandler.sendMessage(message);
        }
    }

}
