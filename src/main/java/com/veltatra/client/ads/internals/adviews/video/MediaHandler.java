/*
 * Handles playback messages for a MediaPlayer on the looper it is given, so state changes and
 * listener calls run on that thread. Start and pause switch the player's shared progressTicker on
 * and off. The ready message stores arg1 as the player's progress, and the end and error messages
 * go to the player's PlayerListener.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 播放器消息处理：0 准备完毕，1 开始播放，3 暂停，4 恢复，6 播放结束，7 播放错误
 */
class MediaHandler extends Handler {

    final MediaPlayer mediaPlayer;

    MediaHandler(MediaPlayer mediaPlayer, Looper looper) {
        super(looper);
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void handleMessage(Message msg) {
        // The listener is read once per message; only the end and error cases use it, and both
        // skip when it is null.
        MediaPlayer.PlayerListener listener = mediaPlayer.playerListener;
        switch (msg.what) {
            case 0:
                mediaPlayer.progress = msg.arg1;
                mediaPlayer.showControls();
                break;
            case 1:
                mediaPlayer.showControls();
                // Removing before posting keeps a repeated start message from running two tick
                // chains on this handler.
                removeCallbacks(mediaPlayer.progressTicker);
                post(mediaPlayer.progressTicker);
                break;
            case 3:
                mediaPlayer.videoView.pause();
                removeCallbacks(mediaPlayer.progressTicker);
                break;
            case 4:
                // 关闭提示显示时保持暂停
                if (!mediaPlayer.closePromptShown) {
                    mediaPlayer.videoView.resume();
                }
                break;
            case 6:
                // 播放结束时倒计时必然已到0，即使最后一秒没有计时
                if (listener != null) {
                    listener.onCountdown(0);
                    listener.onVideoTimeout(mediaPlayer.progress);
                }
                break;
            case 7:
                if (listener != null) {
                    // msg.obj must hold a String here, or the cast throws ClassCastException.
                    listener.onError((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
