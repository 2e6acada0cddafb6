/*
 * Runs a full-screen video ad inside a host activity. onCreate reads the ad key from the launching
 * Intent, looks the ad up in AdRegistry, builds the video and landing views and starts playback.
 * Player callbacks then switch to the landing page, report progress or finish the activity. Clicks
 * and listener actions are posted as numeric messages to PlayerMessageHandler on the main looper,
 * which calls back into the package-private methods and flags here. Lifecycle calls are passed to
 * the parent callbacks saved in onCreate, so onCreate must run first.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.adviews.video.DownloadInfoPageView;
import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.adviews.video.MediaPlayer;
import com.veltatra.client.ads.internals.adviews.video.NetPromptView;
import com.veltatra.client.ads.internals.adviews.video.play.GameVideoPlayer;
import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.entity.AdResponse;
import com.veltatra.client.ads.internals.update.RemoteLogger;
import com.veltatra.client.ads.internals.utils.DeviceInfo;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.NetworkUtils;
import com.veltatra.client.ads.internals.utils.PermissionHelper;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ToastUtils;

/**
 * 视频广告调度，包括视频、动态落地页和下载弹窗，同时记录落地页触摸的按下与抬起坐标
 */
public class VideoAdPresenter implements MediaPlayer.PlayerListener, ActivityCallbacks {

	/**
	 * Click URL of the ad, loaded into the landing page WebView; landingUrl holds the deeplink
	 * instead.
	 */
	private String landingUrlValue;
	/**
	 * Side length in pixels of the close buttons, converted from 33 dp in onCreate.
	 */
	private int closeButtonSize;
	/**
	 * Looked up once in onCreate. createVideoView and createLandingView read its type and video
	 * flag, so neither may run before it is set.
	 */
	private AdResponse adEntity;
	/**
	 * 整个活动对象
	 */
	Activity activity;
	/**
	 * 广告实体key
	 */
	String adKey;
	Context mContext;
	/**
	 * Set in onCreate; the forwarding lifecycle methods dereference it without a null check.
	 */
	private ActivityCallbacks parentCallbacks;
	/**
	 * Makes onVideoStart fire at most once, even if the countdown reports 0 again.
	 */
	private boolean completedNotified = false;
	// 播放器
	MediaPlayer videoPlayer;
	// 落地页
	LandingPageView landingPage;
	// 下载弹窗
	DownloadInfoPageView downloadInfoPage;
	// 游戏试玩播放
	GameVideoPlayer playView;
	// 处理播放及落地页消息
	Handler mHandler = new PlayerMessageHandler(this, Looper.getMainLooper());
	/**
	 * Network prompt size in pixels, 320 by 165 dp, used both for the view and for its layout
	 * params.
	 */
	private int promptWidth;
	private int promptHeight;
	// 落地页触摸的按下与抬起坐标
	int downX = 0, downY = 0, upX = 0, upY = 0;
	/**
	 * Deeplink of the ad, given to the download info page.
	 */
	private String landingUrl;
	/**
	 * Starts true and is then replaced by the ad's video flag. When it is false, playVideo shows
	 * the landing page instead of the video, and message 15 may disable closing.
	 */
	boolean closeEnabled = true;
	/**
	 * Ensures that message 15 disables closing only once.
	 */
	boolean downloadPromptShown = false;
	// 点击事件标记
	boolean touchCaptured = false;
	// 描述：是否来自落地页动作
	boolean fromLanding = false;
	// 描述：是否显示videoView或landingView
	boolean showingVideo = true;
	// 广告下载状态
	private boolean downloadInProgress = false;
	// 上报(只执行一次)
	private boolean endReported = false;
	// 广告位id
	private String adSlotId;
	private Bundle savedState;
	/**
	 * May be null; every use checks it first.
	 */
	AdListener mAdListener;

	/**
	 * Views are built with the application context taken here, while window and content calls go
	 * to the activity.
	 */
	public VideoAdPresenter(Activity act, AdListener adListener) {
		this.activity = act;
		mContext = act.getApplicationContext();
		this.mAdListener = adListener;
	}

	/**
	 * The parent callbacks receive onCreate first. A slot id saved in the instance state is
	 * restored so that onVideoTimeout can report through reportActivate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, ActivityCallbacks callbacks) {
		savedState = savedInstanceState;
		callbacks.onCreate(savedInstanceState, null);
		if (null != savedInstanceState) {
			adSlotId = savedInstanceState.getString("AdSlotId");
		}
		// finish() only schedules the close, so the rest of onCreate still runs and builds the
		// views.
		if(SdkEnvironment.getInstance().finishVideoActivity) {
			if (this.activity != null) {
				this.activity.finish();
			}
		}
		// Every later lifecycle method dereferences parentCallbacks, so it must be assigned here.
		// The window feature request that follows must come before any setContentView, which
		// createVideoView calls, or Android throws.
		this.parentCallbacks = callbacks;
		// 去掉标题和状态栏，设置屏幕高亮
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 后续为系统参数设置
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// 关闭按钮边长
		closeButtonSize = ScreenUtils.dpToPx(mContext, 33);
		// 网络提示弹窗尺寸
		promptWidth = ScreenUtils.dpToPx(mContext, 320);
		promptHeight = ScreenUtils.dpToPx(mContext, 165);
		adKey = activity.getIntent().getStringExtra("videoAdKey");
		// Without an ad for adKey (an empty registry, say) there is nothing to show, so the
		// activity finishes.
		adEntity = AdRegistry.findAd(adKey);
		// closeEnabled follows the ad's video flag, so an ad without video goes straight to the
		// landing page in playVideo.
		if (adEntity != null) {
			closeEnabled = adEntity.isVideoAvailable();
			landingUrlValue = adEntity.getClickUrl();
			landingUrl = adEntity.getDeeplink();
			initViews();
			// An exception while starting playback is sent through RemoteLogger with its message,
			// and onCreate still completes with the views as built.
			try {
				playVideo();
			} catch (Exception e) {
				new RemoteLogger().sendLog(e.getMessage());
			}
		} else {
			activity.finish();
		}
	}

	/**
	 * Releases the landing page, the info page and the game player where they exist, then forwards
	 * to the parent.
	 */
	@Override
	public void onDestroy() {
		if (landingPage != null) {
			landingPage.onDestroy();
		}
		if (downloadInfoPage != null) {
			downloadInfoPage.onDestroy();
		}
		if (playView != null) {
			playView.onDestroy();
		}
		parentCallbacks.onDestroy();
	}

	@Override
	public void onStart() {
		parentCallbacks.onStart();
	}

	/**
	 * The parent is told first; then the game player, if message 99 created one, is stopped.
	 */
	@Override
	public void onStop() {
		parentCallbacks.onStop();
		if (playView != null) {
			playView.onStop();
		}
	}

	@Override
	public void onPause() {
		parentCallbacks.onPause();
		if (landingPage != null) {
			landingPage.onPause();
		}
		if (downloadInfoPage != null) {
			downloadInfoPage.onPause();
		}
		if (videoPlayer != null) {
			videoPlayer.onPause();
		}
	}

	/**
	 * The video resumes only while the download info page is hidden; DownloadInfoCloseListener
	 * resumes it when that page closes.
	 */
	@Override
	public void onResume() {
		parentCallbacks.onResume();
		if (landingPage != null) {
			landingPage.onResume();
		}
		if (downloadInfoPage != null) {
			downloadInfoPage.onResume();
		}
		if (videoPlayer != null && !infoPageShown) {
			videoPlayer.onResume();
		}
	}

	/**
	 * Results are ignored here and not passed on to the parent callbacks.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The back key is consumed here and never reaches the parent; every other key code gets the
	 * parent's answer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 返回键被拦截
				return true;

			default:
				return parentCallbacks.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onBackPressed() {
		parentCallbacks.onBackPressed();
	}

	/**
	 * 创建视频和落地页界面
	 */
	private void initViews() {
		// The video view becomes the content first. The landing view is only built here and
		// becomes the content later, when showLandingPage runs.
		createVideoView();
		createLandingView();
	}

	/**
	 * 处理视频播放
	 */
	final void playVideo() {
		// The ad is looked up again by key, and only ads whose getWidth() returns 3 are handled;
		// for any other value nothing happens. After showLandingPage the player is null, so a
		// replay must call createVideoView first, as message 13 does.
		AdResponse ad = AdRegistry.findAd(adKey);
		if (ad.getWidth() == 3) {
			if (!closeEnabled) {
				showLandingPage();
			} else {
				String videoUrl = ad.getVideoUrl();
				Logger.debug("current play : " + videoUrl);
				if (videoPlayer != null) {
					videoPlayer.play(videoUrl, "videoInStream", fromLanding);
				}
			}
		}
	}

	/**
	 * 创建视频view
	 */
	final void createVideoView() {
		// Each call creates a new player and, for ad type 1, a new hidden info page, then replaces
		// the activity content and sets showingVideo, so a replay drops the old player. Types 2
		// and 1 get different button labels; other types keep the player's default.
		ViewGroup.LayoutParams playLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout playLayout = new FrameLayout(mContext);
		playLayout.setLayoutParams(playLayoutParams);
		FrameLayout.LayoutParams vLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		videoPlayer = new MediaPlayer(mContext);
		videoPlayer.setVideoPlayerListener(this);
		videoPlayer.setLayoutParams(vLayoutParams);
		showingVideo = true;
		// 区分下载类型
		int adType = adEntity.getAdType();
		if (2 == adType) {
			videoPlayer.setDownloadViewText("立即下载 >");
		} else if (1 == adType) {
			videoPlayer.setDownloadViewText("详情点击 >");
		}
		playLayout.addView(videoPlayer);
		// 信息页面初始化
		if (1 == adType) {
			downloadInfoPage = new DownloadInfoPageView(mContext);
			downloadInfoPage.setCloseViewSize(closeButtonSize);
			downloadInfoPage.setLayoutParams(vLayoutParams);
			downloadInfoPage.setVisibility(View.GONE);
			downloadInfoPage.setCloseViewClickListener(new DownloadInfoCloseListener(this));
			playLayout.addView(downloadInfoPage);
		}
		activity.setContentView(playLayout);
	}

	/**
	 * 初始化落地页面板
	 */
	private void createLandingView() {
		// The landing page is configured but not attached, and it gets mHandler so it can post
		// messages. The touch listener is added only when a WebView exists; otherwise the
		// coordinates sent with a download keep their last values, which start at 0.
		boolean canClose = adEntity.isVideoAvailable();
		RelativeLayout.LayoutParams landingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		landingPage = new LandingPageView(mContext, canClose);
		landingPage.setHandler(mHandler);
		landingPage.setAdkey(adKey);
		landingPage.setCloseViewSize(closeButtonSize);
		// 下载，返回播放
		landingPage.setLandingViewUrl(landingUrlValue);
		landingPage.setLayoutParams(landingLayoutParams);
		landingPage.setCloseViewClickListener(new LandingCloseListener(this));
		landingPage.setLandingViewDownloadListener(new LandingDownloadListener(this));
		landingPage.setLookBackViewClickListener(new LookBackClickListener(this));
		WebView landingWebView = landingPage.getLandingWebView();
		if (landingWebView != null) {
			landingWebView.setOnTouchListener(new TouchPositionListener(this));
		}
	}

	/**
	 * 检查网络后进行下载后续操作
	 *
	 * @param action 确定后发送的消息
	 */
	private void checkNetworkAndDownload(int action) {
		// With no network, a type 1 prompt is shown and its confirm drops the action. With a
		// network type other than 4, a type 2 prompt is shown and its confirm posts the action.
		// Type 4 posts it at once, so action 12 reaches startDownloadWithPermission(12) directly.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			showNetPrompt(1, "当前网络环境不佳，请稍后再试", action);
		} else {
			if (NetworkUtils.getNetworkType(mContext) != 4) {
				showNetPrompt(2, "当前处于非wifi环境，确认下载？", action);
			} else {
				mHandler.sendEmptyMessage(action);
			}
		}
	}

	/**
	 * 网络提示面板
	 *
	 * @param type   弹窗模式
	 * @param info   提示信息
	 * @param action 确定后动作
	 */
	private void showNetPrompt(int type, String info, int action) {
		// The prompt goes over the video, which is paused, or over the landing page, following
		// showingVideo. If the video is showing but the player is null, no prompt is added and the
		// action is never sent.
		NetPromptView netPromptView = new NetPromptView(mContext);
		netPromptView.setContent(info, "确定");
		netPromptView.setSize(promptWidth, promptHeight);
		netPromptView.setConfirmViewClickListener(new NetPromptConfirmListener(this, netPromptView, type, action));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(promptWidth, promptHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		netPromptView.setLayoutParams(layoutParams);
		if (showingVideo) {
			if (videoPlayer != null) {
				videoPlayer.addView(netPromptView);
				videoPlayer.onPause();
			}
		} else {
			landingPage.addView(netPromptView);
		}
	}

	/**
	 * Only seconds == 0 matters here: it sends onVideoStart once, and reports 101000 once unless
	 * the video is a replay from the landing page.
	 */
	@Override
	public void onCountdown(int seconds) {
		if (this.mAdListener != null && seconds == 0) {
			// 视频开始
			if (!this.completedNotified) {
				this.completedNotified = true;
				this.mAdListener.onVideoStart();

			}
		}

		if (!fromLanding) {
			if (seconds == 0) {
				if (!endReported) {
					endReported = true;
					AdRegistry.reportProgress(adKey, 101000, seconds);
				}
			}
		}
	}

	/**
	 * A timeout switches to the landing page, and closing is enabled only after a replay. On the
	 * first play the progress is reported with code 101002, or through reportActivate with the
	 * Android id when a slot id came from the saved instance state.
	 */
	@Override
	public void onVideoTimeout(int progress) {
		// 显示落地页
		showLandingPage();
		if (mAdListener != null) {
			if (fromLanding) {
				mAdListener.setCloseEnabled(true);
			} else {
				mAdListener.setCloseEnabled(false);
			}
		}
		if (!fromLanding) {
			if (TextUtils.isEmpty(adSlotId)) {
				AdRegistry.reportProgress(adKey, 101002, progress);
			} else {
				// 上报广告位有效播放
				AdRegistry.reportActivate(adKey, progress, adSlotId, DeviceInfo.getAndroidId(mContext));
			}
		}
	}

	// 描述：是否显示下载信息页
	boolean infoPageShown = false;

	/**
	 * 显示下载类型的落地页面板
	 */
	private void showInfoPage() {
		// Valid only for ad type 1, the only type that creates downloadInfoPage, and
		// handleDownloadClick calls it only for that type. infoPageShown keeps onResume from
		// restarting the paused video while the page is up.
		infoPageShown = true;
		if (videoPlayer != null) {
			videoPlayer.onPause();
		}
		downloadInfoPage.setUrl(landingUrl);
		downloadInfoPage.setVisibility(View.VISIBLE);
		showingVideo = false;
		downloadInfoPage.hide();
		downloadInfoPage.show();
	}

	/**
	 * 显示动态落地页
	 */
	private void showLandingPage() {
		// Dropping the player reference makes later pause, resume and prompt calls skip the video;
		// message 9 is posted for the landing page report.
		activity.setContentView(landingPage);
		showingVideo = false;
		videoPlayer = null;
		// 显示网页
		landingPage.hide();
		landingPage.show();
		mHandler.sendEmptyMessage(9);
	}

	/**
	 * The listener is told first. After a replay the landing page comes back; otherwise the
	 * progress is reported as 101009, the cached ad is cleared and the activity closes.
	 */
	@Override
	public void onPlayProgress(int playProgress) {
		if (mAdListener != null) {
			mAdListener.onPlayProgress(playProgress);
		}
		if (fromLanding) {
			showLandingPage();
		} else {
			AdRegistry.reportProgress(adKey, 101009, playProgress);
			AdRegistry.clearCache(false, adKey);
			finishActivity();
		}
	}

	/**
	 * 关闭activity
	 */
	final void finishActivity() {
		// The fade transition is set right after finish so that the close is animated.
		activity.finish();
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Outside a replay, the cached ad is cleared and the activity closes without any progress
	 * report.
	 */
	@Override
	public void onError(String error) {
		if (mAdListener != null) {
			mAdListener.onErrorMessage(error);
		}
		// 来自落地页时发生错误则回到落地页
		if (fromLanding) {
			showLandingPage();
		} else {
			AdRegistry.clearCache(false, adKey);
			finishActivity();
		}
	}

	/**
	 * The touch points are sent as a click with come 14, and touchCaptured marks the click as
	 * from the video.
	 */
	@Override
	public void onDownloadClick(int downX, int downY, int upX, int upY) {
		touchCaptured = true;
		Message m = Message.obtain();
		m.what = 11;
		Bundle bundle = new Bundle();
		bundle.putInt("down_x", downX);
		bundle.putInt("down_y", downY);
		bundle.putInt("up_x", upX);
		bundle.putInt("up_y", upY);
		bundle.putInt("come", 14);
		m.setData(bundle);
		mHandler.sendMessage(m);
	}

	/**
	 * Stops when the registry is empty or when the ad has no deeplink or package name. Ad type 2
	 * goes through the network check and then posts what, which is 12 or 14; type 1 opens the info
	 * page; other types do nothing.
	 */
	final void handleDownloadClick(int what) {
		if (AdRegistry.getAdCount() == 0) {
			return;
		}
		AdResponse ad = AdRegistry.findAd(adKey);
		String url = ad.getDeeplink();
		String downloadPkgName = ad.getPackageName();
		if (url == null || downloadPkgName == null) {
			return;
		}
		int adType = ad.getAdType();
		if (2 == adType) {
			checkNetworkAndDownload(what);
		} else if (1 == adType) {
			showInfoPage();
		}
	}

	/**
	 * Once a download has started, later calls only show a toast. Apps targeting below Android M
	 * get no runtime permission check, so the download starts at once. Otherwise a missing storage
	 * permission leads only to a request, and the user has to click again.
	 */
	final void startDownloadWithPermission(int what) {
		if (downloadInProgress) {
			ToastUtils.show(mContext, "正在下载");
			return;
		}
		if (SdkEnvironment.getInstance().getTargetSdkVersion() < Build.VERSION_CODES.M) {
			downloadInProgress = true;
			AdRegistry.startDownload(mContext, adKey, what);
			return;
		}
		// 检查存储权限
		if (PermissionHelper.getInstance()
				.checkPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			downloadInProgress = true;
			AdRegistry.startDownload(mContext, adKey, what);
		} else {
			PermissionHelper.getInstance().requestPermissions(mContext, null,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
		}
	}

}
