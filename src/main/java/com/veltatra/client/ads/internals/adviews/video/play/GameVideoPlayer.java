/*
 * Runs a streamed game inside an activity. onCreate builds the screen (a full-size SurfaceView, a
 * close button, a hidden countdown and a download ball) and starts a three-hour countdown. It then
 * initializes the PA player and starts the game on the surface. The player's callbacks feed audio
 * into an AudioPlayer and post follow-up work to the creating thread. Touches reach the game
 * through GameTouchListener, while timer ticks and download requests reach the main thread as
 * messages to eventHandler. Dialogs, the exit prompt, the timer and onStop all send code 100 to
 * the host's callbackHandler, and onDestroy releases the player and the handlers.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tellanor.pa.PA;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.video.CloseVideoPromptView;
import com.veltatra.client.ads.internals.constants.ColorPalette;
import com.veltatra.client.ads.internals.entity.AdResponse;
import com.veltatra.client.ads.internals.sdkbridge.AdRegistry;
import com.veltatra.client.ads.internals.sdkbridge.DownloadService;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.HashUtil;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ViewIdUtils;

import java.security.NoSuchAlgorithmException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameVideoPlayer implements PA.IPACallBack {
    /**
     * GameTouchListener also uses this object to send touch points. Over a session it gets Init,
     * Start, Stop and Uninit in that order.
     */
    PA paPlayer = new PA();
    private AudioPlayer audioPlayer = null;
    /**
     * Filled in by OnStart. AudioPlayer is created lazily only once both values are positive.
     */
    private int audioChannel = 0;
    private int audioSampleRate = 0;
    /**
     * Created without a looper argument, so it posts to the thread that constructs this object.
     * OnError and OnStart hand their follow-up work to it.
     */
    private Handler mainHandler = new Handler();
    ProgressDialog progressDialog = null;

    /**
     * Pixel size of the default display, read in initGame. GameTouchListener divides by these
     * values to normalize touch coordinates.
     */
    int screenWidth = 0;
    int screenHeight = 0;

    private WindowManager.LayoutParams wmParams = null;
    private BallLayout ballLayout = null;
    private int gameId;

    /**
     * Mode 0 builds the landscape layout and any other value builds the portrait one. Mode 1 also
     * turns the ball and the exit prompt by -90 degrees.
     */
    private int mode;
    private String adKey;
    private Activity activity;
    private Context context;
    private PA.Config config;
    private SurfaceView surfaceView;
    private ImageView closeButton;
    TextView countdownView;

    /**
     * Parent of every view built here. ContinueClickListener also reads it to remove the prompt.
     */
    RelativeLayout rootLayout;
    CloseVideoPromptView closePrompt;
    
    private CountDownTimer countdownTimer;
    /**
     * Supplied by the host through setCallbackHandler, and it receives code 100 on each exit.
     * While it is null, those messages are not sent.
     */
    Handler callbackHandler;
    /**
     * Bound to the main looper, so PlayHandler updates the countdown and calls startDownload on
     * the UI thread whatever thread sends the message.
     */
    Handler eventHandler = new PlayHandler(this, Looper.getMainLooper());


    public GameVideoPlayer(Activity activity, int gameId, PA.Config config, int mode, String adKey) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.config = config;
        this.gameId = gameId;
        this.mode = mode;
        this.adKey = adKey;
    }

    /**
     * The order matters. setupViews creates the surface and the ball and sets the content view;
     * initGame needs that surface to start the game; setupBall places the ball that setupViews
     * created.
     */
    public void onCreate() {
        rootLayout = new RelativeLayout(context);
        setupViews(rootLayout);
        initGame(rootLayout);
        setupBall();
    }

    /**
     * 页面设置为小球
     */
    private void setupBall() {
        ballLayout.setSupportMove(false);
        // The ball is a 50 dp square. Moving is off, so the ball stays in place and only taps act
        // on it.
        int ballLayoutWidth = ScreenUtils.dpToPx(context, 50);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ballLayoutWidth,
                ballLayoutWidth);
        if (mode == 1) {
            //设置浮层的动画效果
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ballLayout, "rotation", 0f,
                    -90f);
            // A 1 ms animation turns the ball -90 degrees at once, matching the rotated layout.
            objectAnimator.setDuration(1);
            objectAnimator.start();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        rootLayout.addView(ballLayout, layoutParams);
    }

    private void setupViews(RelativeLayout rootLayout) {
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The surface is added first, so every later view draws on top of it.
        surfaceView = new SurfaceView(context);
        rootLayout.addView(surfaceView, rootParams);

        countdownView = new TextView(context);
        // Stays hidden until PlayHandler shows it for the last seconds of the countdown.
        countdownView.setVisibility(View.GONE);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(ColorPalette.parseColor("#E65100"));
        countdownView.setId(ViewIdUtils.generateViewId());
        countdownView.setTextSize(16);
        //因为是正方形
        int diameter = ScreenUtils.dpToPx(context, 33);
        closeButton = new ImageView(context);
        closeButton.setId(ViewIdUtils.generateViewId());
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        closeButton.setOnClickListener(new ShowExitPromptListener(this));

        //小球
        ballLayout = new BallLayout(context, mode, adKey);
        ballLayout.setWmParams(wmParams);
        ballLayout.setImageBitmap(SdkEnvironment.getInstance().getBitmapFromAssets(context, "download.png"));

        RelativeLayout.LayoutParams params;
        if (mode == 0) {
            //横屏
            params = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 33),
                    ScreenUtils.dpToPx(context, 33));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Margins are in pixels rather than dp, so the 30 px gap looks smaller on denser
            // screens.
            params.setMargins(0, 30, 30, 0);
            //close button
            rootLayout.addView(closeButton, params);

            //countdown text
            params = new RelativeLayout.LayoutParams(diameter, diameter);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            rootLayout.addView(countdownView, params);
        } else {
            //竖屏
            params = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 33),
                    ScreenUtils.dpToPx(context, 33));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(0, 30, 30, 0);

            //close button
            rootLayout.addView(closeButton, params);

            //countdown text
            params = new RelativeLayout.LayoutParams(diameter, diameter);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            rootLayout.addView(countdownView, params);

            //动画
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(countdownView, "rotation", 0f,
                    -90f);
            // No duration is set here, so the countdown turns over the animator's default time
            // rather than at once.
            objectAnimator.start();
        }

        // The countdown starts before the game is initialized, and setContentView then shows the
        // layout.
        startCountdown();
        this.activity.setContentView(rootLayout);
    }

    private void initGame(RelativeLayout rootLayout) {
        // 获取屏幕的高和宽
        DisplayMetrics dm = new DisplayMetrics();
        // Measured in pixels from the activity's display. GameTouchListener divides by these
        // values, and the touch listener is attached only at the end of this method.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Log.d("pa-demo", "GameAcrivity Width:" + screenWidth + ", Height:" + screenHeight);

        // Each failed step shows a dialog and returns, so no progress dialog or touch listener is
        // set up. The dialog's button then sends close request 100.
        int retCode = paPlayer.Init(config);
        if (retCode != 0) {
            showDialog("初始化失败,错误码 " + retCode + ", 点击确定退出程序");
            return;
        }

        if (gameId == 0) {
            showDialog("启动游戏ID错误 " + gameId);
            return;
        }

        if (surfaceView == null) {
            showDialog("启动出错 ");
            return;
        }


        // The game draws its frames onto the surface and sends its callbacks to this object.
        retCode = paPlayer.Start(gameId, 1000, this,
                surfaceView.getHolder().getSurface());
        if (retCode != 0) {
            showDialog("PA-Demo 启动游戏失败,错误码 " + retCode);
            return;
        }

        // Non-cancelable, so while the game starts only its cancel button (which sends the close
        // request) or stopPlayback removes it.
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("正在启动游戏");
        progressDialog.setMessage("正在启动中");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new ProgressCancelListener(this));
        progressDialog.show();

        //设置surfaceView触摸监听事件
        surfaceView.setOnTouchListener(new GameTouchListener(this));
    }

    /**
     * Stops audio and streaming and asks the host to close. The views and the PA player remain
     * until onDestroy.
     */
    public void onStop() {
        if (ballLayout != null) {
            //重置参数
            ballLayout = null;
        }

        stopPlayback();

        Message msg = Message.obtain();
        msg.what = 100;
        if (callbackHandler != null) {
            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * Calls stopPlayback too, so cleanup holds even without onStop; a repeat call finds
     * audioPlayer already null. The timer is cancelled before eventHandler is cleared because
     * TimeCounter sends its ticks there.
     */
    public void onDestroy() {
        stopPlayback();
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        paPlayer.Uninit();
        if (callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
            callbackHandler = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
        activity = null;
    }

    /**
     * Any message shown here ends the session. The dialog can only be dismissed through its single
     * button, which sends close request 100.
     */
    void showDialog(String message) {
        Log.d("pa-demo", "DialogMessage: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setNegativeButton("确定", new ErrorDialogListener(this));
        builder.create().show();
    }

    /**
     * Builds a 200 dp square prompt centred in the layout, with a close button wired to
     * CloseClickListener and a download button wired to ContinueClickListener. Each call makes a
     * new prompt, and closePrompt keeps only the newest.
     */
    final void showClosePrompt(String text) {
        int width = ScreenUtils.dpToPx(context, 200);
        int height = ScreenUtils.dpToPx(context, 200);
        closePrompt =  new CloseVideoPromptView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        closePrompt.setText(text);
        closePrompt.setCloseButtonText("关闭");
        closePrompt.setContinueButtonText("下载");
        closePrompt.setCloseButtonClickListener(new CloseClickListener(this));
        closePrompt.setContinueButtonClickListener(new ContinueClickListener(this));

        if (mode == 1) {
            //动画
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(closePrompt, "rotation", 0f, -90f);
            objectAnimator.setDuration(1);
            objectAnimator.start();
        }
        rootLayout.addView(closePrompt, params);
    }



    /**
     * Audio is stopped and dropped before the stream stops. Any progress dialog still showing is
     * then cancelled.
     */
    final void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.Stop();
            audioPlayer = null;
        }
        paPlayer.Stop();
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Maps a PA result code to a message. Codes 0 to 13 each have a fixed text; any other code,
     * such as 20, gives the generic text with the number appended, as 未知错误[20].
     */
    private String errorMessage(int errorCode) {
        if (errorCode == 0) {
            return "成功";
        } else if (errorCode == 1) {
            return "参数无效";
        } else if (errorCode == 2) {
            return "未初始化";
        } else if (errorCode == 3) {
            return "初始化失败";
        } else if (errorCode == 4) {
            return "正在运行中";
        } else if (errorCode == 5) {
            return "连接分配服务器失败";
        } else if (errorCode == 6) {
            return "请求游戏服务器失败";
        } else if (errorCode == 7) {
            return "连接游戏服务器失败";
        } else if (errorCode == 8) {
            return "登录游戏服务器失败";
        } else if (errorCode == 9) {
            return "被游戏服务器踢出";
        } else if (errorCode == 10) {
            return "被分配服务器踢出";
        } else if (errorCode == 11) {
            return "未知错误";
        } else if (errorCode == 12) {
            return "初始化视频解码器失败";
        } else if (errorCode == 13) {
            return "初始化音频解码器失败";
        } else {
            return "未知错误[" + errorCode + "]";
        }
    }

    @Override
    public void OnError(int errorCode) {
        // Code 5, for example, gives the header line, a newline, then the text errorMessage
        // returns for 5.
        String message =
                "IPACallBack OnError[Code:" + errorCode + "]\n" + errorMessage(errorCode);
        Log.d("pa-demo", message);
        // Posted so that the follow-up runs on mainHandler's thread rather than on the thread that
        // made the callback.
        mainHandler.post(new PlayVideoTask(this, message));
    }

    @Override
    public void OnStatus(int statusCode) {
        String message = "IPACallBack OnStatus[Status:" + statusCode + "]";
        Log.d("pa-demo", message);
    }

    @Override
    public void OnStart(int channel, int sampleRate) {
        String message =
                "IPACallBack OnStart[AudioChannel:" + channel + ", AudioSampleRate:" + sampleRate + "]";
        Log.d("pa-demo", message);

        // Stored for OnAudioData, which builds the AudioPlayer from these values on its next call.
        audioChannel = channel;
        audioSampleRate = sampleRate;

        mainHandler.post(new CancelPlayTask(this));
    }

    @Override
    public void OnStop() {
        Log.d("pa-demo", "IPACallBack OnStop");
    }

    @Override
    public void OnAudioData(byte[] data) {
        // Data that arrives before OnStart has given a positive channel count and rate is dropped.
        // With channel 2 and rate 44100, the first packet after that creates the player.
        if (audioPlayer == null && audioChannel > 0 && audioSampleRate > 0) {
            Log.d("pa-demo", "AudioPlayer Created[Channel:" + audioChannel + ", SampleRate:" + audioSampleRate + "]");
            audioPlayer = new AudioPlayer(audioChannel, audioSampleRate);
        }
        // Read once, since stopPlayback may clear the field on the main thread meanwhile.
        AudioPlayer player = audioPlayer;
        if (player != null) {
            player.writeAudio(data);
        }
    }

    /**
     * Negative values are shown as 0, so -3 displays "0".
     */
    public void setVideoLength(int length) {
        if (length < 0) {
            length = 0;
        }
        countdownView.setText(String.valueOf(length));
    }

    private void startCountdown() {
        // Runs for 10800 s, which is three hours, ticking once a second. TimeCounter keeps its own
        // count of seconds starting at 10800.
        countdownTimer = new TimeCounter(this, 10800 * 1000, 1000);
        countdownTimer.start();
    }

    /**
     * Must be set for any close request to reach the host. Requests made while it is null are not
     * kept for later.
     */
    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    /**
     * Follows the same flow as the ball's tap. It needs a deeplink and a package name, fills a
     * missing brand name with a digest of the URL, then starts the configured service or calls
     * DownloadService directly. It uses activity, which onDestroy clears, and PlayHandler calls it
     * for code 2.
     */
    final void startDownload() {
        //广告信息包括，包名、apk下载地址
        AdResponse ad = AdRegistry.findAd(adKey);
        if (ad.getDeeplink() == null
                || ad.getPackageName() == null) {
            Logger.info("getApkDownloadUrl is null or getPackageName is null ");
            return;
        }

        String downloadUrl = ad.getDeeplink();
        String packageName = ad.getPackageName();

        if (ad.getBrandName() == null) {
            try {
                ad.setBrandName(HashUtil.digest(downloadUrl));
            } catch (NoSuchAlgorithmException e) {
                Logger.debug(e.getMessage());
            }
        }

        if (SdkEnvironment.getInstance().serviceClass != null) {
            //开启下载服务
            Intent intent = new Intent(activity, SdkEnvironment.getInstance().serviceClass);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadPackageName", packageName);
            intent.putExtra("downloadAppName", ad.getBrandName());
            intent.putExtra("downloadAdKey", adKey);
            intent.putExtra("comeFrom", 12);
            activity.startService(intent);
        } else {
            DownloadService service = DownloadService.getInstance(activity);
            Intent intent = new Intent();
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadPackageName", packageName);
            intent.putExtra("downloadAppName", ad.getBrandName());
            intent.putExtra("downloadAdKey", adKey);
            intent.putExtra("comeFrom", 12);
            service.onStartCommand(intent, 0, 0);
        }
    }
}
