/*
 * Counts down the player's session once a second. During the last 30 seconds it sends code 0 with
 * the seconds left, and when the timer ends it sends code 1.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;

class TimeCounter extends CountDownTimer {
    final GameVideoPlayer player;
    /**
     * Decremented on each delivered tick rather than derived from the millis left, so it counts
     * ticks. After 10771 ticks it reaches 29, and the countdown updates begin.
     */
    int remainingSeconds = 10800;

    TimeCounter(GameVideoPlayer player, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.player = player;
    }

    @Override
    public void onTick(long millis) {
        remainingSeconds--;
        Log.e("time", "" + remainingSeconds);
        if (remainingSeconds < 30) {
            Bundle bundle = new Bundle();
            bundle.putInt("num", remainingSeconds);
            Message message = Message.obtain();
            message.what = 0;
            message.setData(bundle);
            player.eventHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinish() {
        Message message = Message.obtain();
        message.what = 1;
        player.eventHandler.sendMessage(message);
    }
}
