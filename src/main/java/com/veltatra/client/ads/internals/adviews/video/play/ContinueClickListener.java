/*
 * Handles the download button of the exit prompt: it removes the prompt, asks the player's event
 * handler to start the download, then sends close request 100 to the host.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.os.Message;
import android.view.View;

class ContinueClickListener implements View.OnClickListener {

    final GameVideoPlayer player;

    ContinueClickListener(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        //清除prompt
        player.rootLayout.removeView(player.closePrompt);

        //接收下载apk指令
        Message message = Message.obtain();
        // Code 2 makes PlayHandler call startDownload on the main thread. It is sent before code
        // 100 goes to the callback handler.
        message.what = 2;
        if (player.eventHandler != null) {
            player.eventHandler.sendMessage(message);
        }

        //销毁当前view，并通知
        Message msg = Message.obtain();
        msg.what = 100;
        if (player.callbackHandler != null) {
            player.callbackHandler.sendMessage(msg);
        }
    }
}
