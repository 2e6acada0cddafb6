/*
 * Dispatches the player's messages on the main looper. Code 0 shows the countdown and sets its
 * number from the bundle key num. Code 1 turns the end of the countdown into close request 100 for
 * the host. Code 2 starts the download. Other codes are ignored.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class PlayHandler extends Handler {
    final GameVideoPlayer player;

    PlayHandler(GameVideoPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0: {
                if (player.countdownView.getVisibility() != View.VISIBLE) {
                    player.countdownView.setVisibility(View.VISIBLE);
                }

                Bundle data = msg.getData();
                // A bundle without the num key reads as 0, which is then shown.
                int num = data.getInt("num");
                player.setVideoLength(num);

            }
            break;
            case 1: {
                //销毁当前view，并通知
                Message message = Message.obtain();
                message.what = 100;
                if (player.callbackHandler != null) {
                    player.callbackHandler.sendMessage(message);
                }
            }
            break;
            case 2: {
                player.startDownload();
            }
            break;

            default:
                break;
        }
    }
}
