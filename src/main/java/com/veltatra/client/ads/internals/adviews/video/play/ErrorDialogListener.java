/*
 * Button handler of the player's error dialog: it dismisses the dialog and sends close request 100
 * to the player's callback handler, if one is set.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.content.DialogInterface;
import android.os.Message;

/**
 * 错误对话框
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
    final GameVideoPlayer player;


    ErrorDialogListener(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        Message message = Message.obtain();
        // As a result, every failure shown through showDialog ends in the same close request.
        message.what = 100;
        if (player.callbackHandler != null) {
            player.callbackHandler.sendMessage(message);
        }
    }
}
