/*
 * Sound toggle over the video: each click flips the mute of the media stream through AudioManager
 * and updates its label and colour. It remembers whether the stream was muted when the view was
 * built and, on leaving the window, restores that state if it was changed.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 声音按钮：切换媒体音量的静音，离开窗口时恢复原来的状态
 */
class CtrlVolView extends TextView implements View.OnClickListener {

    private final AudioManager audioManager;
    private final boolean initiallyMuted;
    private boolean muted;

    CtrlVolView(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once here; onDetachedFromWindow compares against it so it undoes only a change made
        // through this view.
        initiallyMuted = audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        muted = initiallyMuted;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setOnClickListener(this);
        showState();
    }

    @Override
    public void onClick(View v) {
        setMuted(!muted);
    }

    private void setMuted(boolean mute) {
        muted = mute;
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        showState();
    }

    private void showState() {
        setText(muted ? "静音" : "声音");
        // Red background while muted, translucent black otherwise.
        setBackgroundColor(muted ? 0xCCB00020 : 0x99000000);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (muted != initiallyMuted) {
            setMuted(initiallyMuted);
        }
        super.onDetachedFromWindow();
    }
}
