/*
 * Download button listener registered for both touches and clicks: onTouch stores the down and up
 * coordinates, and the click that follows passes them to playerListener.onDownloadClick.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * 下载按钮：记录按下与抬起坐标，点击时交给播放回调
 */
class DownloadClickHandler implements View.OnTouchListener, View.OnClickListener {

    final MediaPlayer mediaPlayer;
    int downX, downY, upX, upY;

    DownloadClickHandler(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so the view still turns the touch into a
        // click.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer.playerListener != null) {
            mediaPlayer.playerListener.onDownloadClick(downX, downY, upX, upY);
        }
    }
}
