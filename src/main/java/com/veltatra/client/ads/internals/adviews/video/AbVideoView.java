/*
 * Abstract base for the video player views: a RelativeLayout whose subclasses implement playback
 * (path, start, pause, resume, suspend, duration, position) and report events through
 * videoPlayCallback, the one field they share.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 视频播放控件基类，播放器的控制按钮作为子控件加在其上
 */
public abstract class AbVideoView extends RelativeLayout {

    /**
     * Set by subclasses through setVideoPlayCallBack and may be null, so users check it before
     * each event, as ExoPlayerEventListener does.
     */
    protected VideoPlayCallback videoPlayCallback;

    public AbVideoView(Context context) {
        super(context);
    }

    public AbVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setVideoPlayCallBack(VideoPlayCallback videoPlayCallback);

    public abstract void setVideoPath(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void suspend();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void onConfigChanged();
}
