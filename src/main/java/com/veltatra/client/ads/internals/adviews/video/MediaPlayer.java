/*
 * Hosts ad video playback in a full-size layout. It builds a video view, either ExoPlayerView or
 * MeidaPlayerView, and places volume, close and download controls inside it, all hidden at first.
 * As that view's VideoPlayCallback, it turns each playback event into a numbered message or the
 * ProgressTicker runnable on mainHandler, a MediaHandler bound to the main looper, so the
 * resulting work runs on the main thread. play or setVideoSource starts playback, and path
 * problems go to the PlayerListener. duration, cached when the video is prepared, feeds the
 * remaining-time count shown by the close view.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.update.RemoteLogger;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ViewIdUtils;

import java.util.Timer;

/**
 * 视频播放组件，继承自{@link RelativeLayout}
 */
public class MediaPlayer extends RelativeLayout implements VideoPlayCallback {

    /**
     * 视频播放控件
     */
    AbVideoView videoView;

    /**
     * 控制栏
     */
    CtrlVolView ctrlVolView;
    /**
     * 视频关闭栏
     */
    CloseView closeView;
    /**
     * 下载
     */
    DownloadTipView downloadTipView;
    /**
     * 关闭提示语
     */
    CloseVideoPromptView closePrompt;

    /**
     * Pixel sizes computed once from dp in initSizes: 33 dp for control buttons, and 320 by 165 dp
     * for the close prompt.
     */
    private int controlSize;
    private int promptWidth;
    private int promptHeight;

    private Timer timer;

    /**
     * 界面回调
     */
    PlayerListener playerListener;

    /**
     * Set when showClosePrompt runs; nothing in this class resets it.
     */
    boolean closePromptShown = false;

    /**
     * Copied from play; when true, showControls also enables the close button.
     */
    boolean showCloseWhenDone = false;

    /**
     * 视频播放时长
     */
    int duration;

    private boolean fromCache = true;

    public MediaPlayer(Context context) {
        this(context, null);
    }

    public MediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        // Field initialisers, including mainHandler and progressTicker declared further down, run
        // right after this super call. Both therefore exist before initViews registers this object
        // as the video callback. initSizes must come before initViews, which reads controlSize.
        super(context, attrs, defStyleAttr);
        initSizes();
        initViews();
    }

    private void initSizes() {
        controlSize = ScreenUtils.dpToPx(getContext(), 33F);
        promptWidth = ScreenUtils.dpToPx(getContext(), 320F);
        promptHeight = ScreenUtils.dpToPx(getContext(), 165F);

        timer = new Timer();
    }

    /**
     * 初始化视频控件及控制按钮
     */
    private void initViews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // ExoPlayerView is chosen only on API 16 and above, only for the appId equal to this
        // literal, and only while exoPlayerDisabled is false; every other case uses
        // MeidaPlayerView.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && "jxautsxy".equals(SdkEnvironment.getInstance().appId) && SdkEnvironment.getInstance().exoPlayerDisabled == false) {

            // If building ExoPlayerView throws, this falls back to MeidaPlayerView and sends the
            // exception message through RemoteLogger.
            try {
                videoView = new ExoPlayerView(getContext().getApplicationContext());

            } catch (Exception e) {
                videoView = new MeidaPlayerView(getContext().getApplicationContext());
                new RemoteLogger().sendLog(e.getMessage());
            }
        } else {
            videoView = new MeidaPlayerView(getContext().getApplicationContext());
        }
        videoView.setVideoPlayCallBack(this);

        // Reuses the MATCH_PARENT params object that was also set on this layout.
        videoView.setLayoutParams(params);
        videoView.setId(ViewIdUtils.generateViewId());
        addView(videoView);

        // 设置控制栏的外边距
        int margin = ScreenUtils.dpToPx(getContext(), 15F);

        // 声音按钮
        RelativeLayout.LayoutParams controlparams = new RelativeLayout
                .LayoutParams(controlSize, controlSize);
        ctrlVolView = new CtrlVolView(getContext());
        ctrlVolView.setId(ViewIdUtils.generateViewId());
        controlparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controlparams.setMargins(margin, 0, 0, margin);
        ctrlVolView.setLayoutParams(controlparams);
        ctrlVolView.setVisibility(View.GONE);
        // The controls are children of videoView, not of this layout, so their alignment rules
        // place them against the video view.
        videoView.addView(ctrlVolView);

        // 关闭按钮
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeView = new CloseView(getContext());
        closeView.setId(ViewIdUtils.generateViewId());
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, margin, margin, 0);
        closeView.setLayoutParams(closeParams);
        closeView.setVisibility(View.GONE);
        // The close button inside CloseView stays off until enableCloseButton, even after
        // showControls makes the view visible.
        closeView.setShowCloseButton(false);
        closeView.setOnCloseClickListener(new CloseClickHandler(this));
        videoView.addView(closeView);

        // 下载按钮
        downloadTipView = new DownloadTipView(getContext());
        downloadTipView.setId(ViewIdUtils.generateViewId());
        RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dpToPx(getContext(), 120F), controlSize);
        downloadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downloadParams.setMargins(0, 0, margin, margin);
        downloadTipView.setLayoutParams(downloadParams);
        downloadTipView.setVisibility(View.GONE);
        downloadTipView.setDownloadListener(new DownloadClickHandler(this));
        videoView.addView(downloadTipView);
    }

    /**
     * Marked volatile, so a write on one thread is seen by reads on another.
     */
    volatile int progress = 0;

    Runnable progressTicker = new ProgressTicker(this);

    Handler mainHandler = new MediaHandler(this, Looper.getMainLooper());

    /**
     * 视频准备完毕，更改缓冲提示渐控制按钮的显示
     */
    @Override
    public void onVideoPrepared() {
        Logger.debug("MediaPlayer onVideoPrepared: ");
        // Message 0 carries the current position in arg1. duration is cached here, and it is what
        // updateRemaining subtracts from; before this callback it is 0.
        Message message = mainHandler.obtainMessage();
        message.what = 0;
        duration = videoView.getDuration();
        message.arg1 = videoView.getCurrentPosition();
        mainHandler.sendMessage(message);

    }

    @Override
    public void onVideoProgress() {
        // Each call queues the ticker again. removeCallbacks in completion, error and detach
        // clears every pending copy.
        if (mainHandler != null) {
            mainHandler.post(progressTicker);
        }
    }


    /**
     * 视频播放开始
     */
    @Override
    public void onVideoStart() {
        Logger.debug("MediaPlayer onVideoStart: ");
        mainHandler.sendEmptyMessage( 1);
    }

    /**
     * 视频播放结束
     */
    @Override
    public void onVideoCompletion() {
        Logger.debug("MediaPlayer onVideoCompletion: ");
        // Pending ticks are dropped before code 6 is sent, so no tick remains queued behind the
        // completion message.
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.sendEmptyMessage( 6);
    }

    /**
     * 视频播放错误
     *
     * @param what
     * @param extra
     */
    @Override
    public void onVideoError(int what, int extra, String msgStr) {
        // Only non-empty messages go to RemoteLogger; the local log records all three values every
        // time.
        if (!TextUtils.isEmpty(msgStr)) {
            new RemoteLogger().sendLog(msgStr);
        }
        Logger.debug("MediaPlayer onError: what=" + what + ", extra=" + extra + ", msg=" + msgStr);
        mainHandler.removeCallbacks(progressTicker);
        Message message = mainHandler.obtainMessage();
        message.what = 7;
        // For example, what 1, extra 5 and message "timeout" give "1:5:timeout"; a null message
        // appears as "null".
        message.obj = what + ":" + extra + ":" + msgStr;
        // An extra of 99 sets the shared exoPlayerDisabled flag, which initViews reads.
        // MediaPlayer objects built afterwards pick MeidaPlayerView, while the current video view
        // is kept.
        if (extra == 99) {
            SdkEnvironment.getInstance().exoPlayerDisabled = true;
        }
        mainHandler.sendMessage(message);
    }


    /**
     * 配置改变后的处理
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoView.onConfigChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further ticks once detached; messages already sent to mainHandler stay queued.
        mainHandler.removeCallbacks(progressTicker);
        super.onDetachedFromWindow();
    }

    public void onResume() {
        // onResume and onPause only queue codes 4 and 3 for MediaHandler and do no work here.
        mainHandler.sendEmptyMessage(4);
    }

    public void onPause() {
        mainHandler.sendEmptyMessage(3);
    }


    public void play(String videoUrl, String source, boolean showCloseWhenDone) {
        this.showCloseWhenDone = showCloseWhenDone;
        // fromCache is true only for the exact string "videoInCache". A null source throws
        // NullPointerException here, before playback starts.
        fromCache = source.equals("videoInCache");
        setVideoSource(videoUrl);
    }

    public void setVideoSource(String path) {
        try {
            // A null or empty path is reported to PlayerListener.onError; with no listener set, it
            // is dropped silently.
            if (path == null || path.equals("")) {
                if (playerListener != null) {
                    playerListener.onError("视频路径为空");
                }
            } else {
                videoView.setVideoPath(path);
                videoView.start();
            }

        } catch (Exception e) {
            // Exceptions from setVideoPath or start become an onError message carrying the
            // exception text.
            if (playerListener != null) {
                playerListener.onError(String.format("视频setVideoPath,error:%s", e.getMessage()));
            }
        }
    }

    public void setVideoPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * 广告媒体播放器回调
     */
    public interface PlayerListener {
        void onError(String error);

        void onPlayProgress(int progress);

        void onVideoTimeout(int progress);

        void onCountdown(int countdown);

        void onDownloadClick(int downX, int downY, int upX, int upY);
    }

    /**
     * 设置进度显示
     *
     * @param progress
     */
    final void updateRemaining(int progress) {
        // 更新播放剩余时间
        int remainder = duration - progress;
        // Integer division to seconds: a duration of 15000 ms and progress of 4500 ms leave 10500,
        // shown as 10. Progress past the duration gives a negative value.
        closeView.setVideoLength(remainder / 1000);
    }

    /**
     * 简易文本提示语
     */
    final void showClosePrompt() {
        // 显示关闭提示，避免点击其他控件
        closeView.setEnabled(false);
        ctrlVolView.setEnabled(false);
        downloadTipView.setEnabled(false);

        closePromptShown = true;
        // A new prompt view is built and added on every call, centred at 320 by 165 dp; this class
        // never removes it.
        closePrompt = new CloseVideoPromptView(getContext());

        RelativeLayout.LayoutParams closePromptParams = new RelativeLayout.LayoutParams(promptWidth, promptHeight);
        closePromptParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closePrompt.setText("现在关闭将无法得到奖励，确定关闭？");
        closePrompt.setCloseButtonText("关闭");
        closePrompt.setContinueButtonText("继续观看");
        closePrompt.setCloseButtonClickListener(new CloseVideoHandler(this));
        closePrompt.setContinueButtonClickListener(new ContinueWatchingHandler(this));
        addView(closePrompt, closePromptParams);
    }


    /**
     * 显示控制按钮
     */
    final void showControls() {
        ctrlVolView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        downloadTipView.setVisibility(View.VISIBLE);

        // The close button is enabled here only when play was given showCloseWhenDone true;
        // otherwise enableCloseButton has to be called separately.
        if (showCloseWhenDone) {
            enableCloseButton();
        }
    }


    final void enableCloseButton() {
        closeView.setShowCloseButton(true);
    }


    public void setDownloadViewText(String appLabel) {
        downloadTipView.setText(appLabel);
    }

}
