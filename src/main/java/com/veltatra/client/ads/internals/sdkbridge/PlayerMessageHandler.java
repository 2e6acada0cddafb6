/*
 * Runs on the main looper and turns the numeric messages posted by the player, the landing page
 * and their listeners into presenter actions: click reporting, downloads, replay, closing,
 * progress reports and starting a game player. It reads and writes the presenter's package-private
 * flags (touchCaptured, fromLanding, downloadPromptShown), so the order in which messages arrive
 * decides the outcome.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.tellanor.pa.PA;

import com.veltatra.client.ads.internals.adviews.video.play.GameVideoPlayer;
import com.veltatra.client.ads.internals.entity.ScreenAdConfig;

class PlayerMessageHandler extends Handler {

    final VideoAdPresenter presenter;

    PlayerMessageHandler(VideoAdPresenter presenter, Looper looper) {
        super(looper);
        this.presenter = presenter;
    }

    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
            // A click that carries touch coordinates. come is 12 for landing page downloads and 14
            // for video clicks, and handleDownloadClick posts it back as the next message after
            // the network check.
            case 11: {
                Bundle bundle = m.getData();
                ScreenAdConfig config = new ScreenAdConfig(presenter.mContext);
                config.downX = bundle.getInt("down_x");
                config.downY = bundle.getInt("down_y");
                config.upX = bundle.getInt("up_x");
                config.upY = bundle.getInt("up_y");
                // 上报视频点击
                AdRegistry.reportTouch(presenter.adKey, 0, config);
                int what = bundle.getInt("come");
                presenter.handleDownloadClick(what);
                break;
            }
            case 12:
            case 14:
                presenter.startDownloadWithPermission(m.what);
                if (presenter.mAdListener != null) {
                    presenter.mAdListener.onTouched();
                }
                // touchCaptured is set only by onDownloadClick. A video click (14) therefore keeps
                // the activity open, while a landing page click (12) reports a positive result and
                // finishes the activity.
                if (!presenter.touchCaptured) {
                    // 回调广告回调接口
                    if (presenter.mAdListener != null) {
                        presenter.mAdListener.onAdResult(true);
                    }
                    // 关闭activity
                    presenter.finishActivity();
                }
                // The flag is reset so that a later landing page click is not taken for a video
                // click.
                presenter.touchCaptured = false;
                break;
            // Replay from the landing page. fromLanding makes the later player callbacks return to
            // the landing page instead of finishing. createVideoView must run before playVideo
            // because showLandingPage cleared the player.
            case 13: {
                // 当前从落地页进行
                presenter.fromLanding = true;
                // 请求一次播放
                presenter.landingPage.hide();
                presenter.createVideoView();
                // 上报广告回放
                AdRegistry.reportProgress(presenter.adKey, 101052, 0);
                presenter.playVideo();
                break;
            }
            case 10: {
                if (presenter.mAdListener != null) {
                    presenter.mAdListener.onAdResult(false);
                }
                AdRegistry.reportProgress(presenter.adKey, 2, 0);
                AdRegistry.clearCache(false, presenter.adKey);
                presenter.finishActivity();
                break;

            }
            // Posted by LandingDownloadListener ahead of its click. It disables closing at most
            // once, and only when closeEnabled is false.
            case 15: {
                if (!presenter.downloadPromptShown && !presenter.closeEnabled && presenter.mAdListener != null) {
                    presenter.downloadPromptShown = true;
                    presenter.mAdListener.setCloseEnabled(false);
                }
                break;
            }
            // Posted by showLandingPage; progress 100 is reported unless the landing page is being
            // shown again after a replay.
            case 9: {
                if (!presenter.fromLanding) {
                    AdRegistry.reportProgress(presenter.adKey, 100, 0);
                }
                break;
            }
            case 100: {
                presenter.finishActivity();
                break;
            }
            // Keys missing from the bundle give 0 or null, so an absent game id or orientation
            // becomes 0.
            case 99: {
                Bundle mBundle = m.getData();
                PA.Config config = new PA.Config();
                config.traceLog = 1;
                // 设置游戏id
                int gameID = mBundle.getInt("_GAME_ID");
                // 设置游戏方向
                int gameOri = mBundle.getInt("_GAME_ORI");
                // 设置APPID
                config.appID = mBundle.getString("_APP_ID");
                // 设置APPKEY
                config.appKey = mBundle.getString("_APP_KEY");
                // 设置第三方应用id
                config.thirdAppID = mBundle.getString("_THIRD_APP_ID");
                // 设置应用名称
                config.thirdAppName = mBundle.getString("_THIRD_APP_NAME");
                // 设置应用包名
                config.thirdAppPkgName = mBundle.getString("_THIRD_APP_PKG_NAME");
                // 设置设备唯一id
                config.deviceID = mBundle.getString("_DEVICE_ID");
                // 设置通知URL
                config.notifyURL = mBundle.getString("_NOTIFY_URL");

                String mAdkey = mBundle.getString("adKey");
                // The activity is forced to landscape before the game player is built. The player
                // then gets onCreate and this same handler, so its messages come back into this
                // switch.
                presenter.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 初始化playview工具包
                presenter.playView = new GameVideoPlayer(presenter.activity, gameID, config, gameOri, mAdkey);
                presenter.playView.onCreate();
                presenter.playView.setCallbackHandler(presenter.mHandler);
                break;
            }
            default:
                break;
        }
    }

}
