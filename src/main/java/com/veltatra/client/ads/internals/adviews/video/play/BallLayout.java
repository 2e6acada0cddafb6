/*
 * A draggable image icon that reads touches in screen coordinates and moves its window through
 * WindowManager layout params. On release it snaps the window to an edge. A short, still touch
 * counts as a tap, which starts an app download for the ad stored under adKey. Touch-down records
 * the start point and time, a move updates the window only when moving is enabled, and release
 * snaps the window and checks for a tap. Dragging and snapping both need setWmParams to have
 * supplied params; without them only the tap check runs.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.entity.AdResponse;
import com.veltatra.client.ads.internals.sdkbridge.AdRegistry;
import com.veltatra.client.ads.internals.sdkbridge.DownloadService;
import com.veltatra.client.ads.internals.utils.HashUtil;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ScreenUtils;

import java.security.NoSuchAlgorithmException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BallLayout extends ImageView {

    private float upRawY;
    private float upRawX;
    private float currX;
    private float currY;
    /**
     * The touch point inside the view at touch-down. It is subtracted from raw coordinates so the
     * view keeps the same offset under the finger while dragged.
     */
    private float downX;
    private float downY;
    /**
     * Raw screen position and time at touch-down, compared with the release values to tell a tap
     * from a drag.
     */
    private float downRawX;
    private float downRawY;
    private long downTime;
    private long upTime;
    private boolean moved = false;
    /**
     * Defaults to false, so the icon follows the finger only after setSupportMove(true).
     */
    private boolean supportMove;

    private WindowManager.LayoutParams wmParams;
    /**
     * Runs after the super constructor returns, so getContext() is already set here.
     */
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
            Context.WINDOW_SERVICE);
    /**
     * Mode 1 snaps the icon to the top or bottom edge on release; any other value snaps it to the
     * left or right edge.
     */
    private int mode;
    private Context context;
    private String adKey;
    //获取屏幕的高和宽
    int screenWidth = 0;
    int screenHeight = 0;
    //获取状态栏的高度
    private final int statusBarHeight;

    /**
     * Delegates to the two-argument constructor first, which measures the screen and status bar,
     * then stores the values that the touch and download code read.
     */
    public BallLayout(Context context, int mode, String adKey) {
        this(context, null);
        this.context = context;
        this.mode = mode;
        this.adKey = adKey;
    }

    public BallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Screen size and status bar height are read once here and reused for every touch.
     */
    public BallLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = ScreenUtils.getScreenWidth(context);
        //获取屏幕的高和宽
        screenHeight = ScreenUtils.getScreenHeight(context);
        Logger.debug(" SW : " + screenWidth + " Sh "
                + screenHeight);
        //获取状态栏的高度
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * Always returns true, so the view keeps receiving the move and up events of each gesture
     * whose down it got.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        currX = event.getRawX();
        currY = event.getRawY() - statusBarHeight; // 状态栏高度
        Logger.debug("currP  currX" + currX + "====currY" + currY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取相对View的坐标，即以此View左上角为原点
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                Logger.debug(
                        "startP" + " startX" + downX + "====startY"
                                + downY);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag leaves the window in place unless setSupportMove(true) was called, but
                // the release snap below still runs.
                if (supportMove) {
                    // 更新浮动窗口位置参数
                    updatePosition();
                }
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();

                if (null != wmParams) {
                    if (mode == 1) {
                        // Snaps to the nearer vertical edge: with screenHeight 1920, a y of 1000
                        // exceeds 960 and becomes 1920, while a y of 900 becomes 0. x follows the
                        // finger's raw x.
                        wmParams.y = (wmParams.y > screenHeight / 2 ? screenHeight : 0);
                        wmParams.x = (int) currX;
                        windowManager.updateViewLayout(this, wmParams); // 刷新显示
                    } else {
                        // Snaps horizontally the same way: with screenWidth 1080, an x of 700
                        // exceeds 540 and becomes 1080. y keeps the finger's offset within the
                        // view.
                        wmParams.x = (wmParams.x > screenWidth / 2 ? screenWidth : 0);
                        wmParams.y = (int) ((currY - downY));
                        windowManager.updateViewLayout(this, wmParams); // 刷新显示
                    }
                }
                upTime = System.currentTimeMillis();
                // A tap lasts under 800 ms and travels under 10 px on each axis. Down at (100,
                // 200) and up at (105, 207) after 300 ms starts a download; 12 px of travel or 900
                // ms does not.
                if (upTime - downTime < 800L && Math.abs(downRawX - upRawX) < 10 &&
                        Math.abs(downRawY - upRawY) < 10) {
                    //开始下载
                    startDownload();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 更新小球的位置
     */
    private void updatePosition() {
        if (null != wmParams) {
            // Subtracting the touch-down point inside the view keeps the finger over the same
            // spot: raw x 400 with down x 25 puts the window at x 375.
            wmParams.x = (int) (currX - downX);
            wmParams.y = (int) (currY - downY);
            windowManager.updateViewLayout(this, wmParams); // 刷新显示
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        //广告信息包括，包名、apk下载地址
        AdResponse ad = AdRegistry.findAd(adKey);
        // Without a deeplink or a package name there is nothing to download, so the tap does
        // nothing.
        if (ad.getDeeplink() == null || ad.getPackageName() == null) {
            Logger.info("getApkDownloadUrl is null or getPackageName is null ");
            return;
        }

        String downloadUrl = ad.getDeeplink();
        String packageName = ad.getPackageName();

        // A missing brand name is replaced by a digest of the download URL and stored on the ad,
        // so later calls reuse it. If the digest algorithm is unavailable, the name stays null and
        // is sent as null.
        if (ad.getBrandName() == null) {
            try {
                ad.setBrandName(HashUtil.digest(downloadUrl));
            } catch (NoSuchAlgorithmException e) {
                Logger.debug(e.getMessage());
            }
        }

        // With a service class configured, the request goes to that service through startService.
        // Otherwise the DownloadService singleton gets the same extras through a direct
        // onStartCommand call, and the system starts no service.
        if (SdkEnvironment.getInstance().serviceClass != null) {
            //开启下载服务
            Intent intent = new Intent(context, SdkEnvironment.getInstance().serviceClass);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadPackageName", packageName);
            intent.putExtra("downloadAppName", ad.getBrandName());
            intent.putExtra("downloadAdKey", adKey);
            intent.putExtra("comeFrom", 12);
            context.startService(intent);
        } else {
            DownloadService service = DownloadService.getInstance(context);
            Intent intent = new Intent();
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadPackageName", packageName);
            intent.putExtra("downloadAppName", ad.getBrandName());
            intent.putExtra("downloadAdKey", adKey);
            intent.putExtra("comeFrom", 12);
            service.onStartCommand(intent, 0, 0);
        }
    }

    /**
     * 设置WindowManager.LayoutParams
     *
     * @param wmParams params
     */
    public void setWmParams(WindowManager.LayoutParams wmParams) {
        // Without these params the icon can neither be dragged nor snapped. The reference itself
        // is kept, so changes made here are seen by whoever passed it.
        this.wmParams = wmParams;
    }

    /**
     * 设置是否支持触摸移动
     *
     * @param supportMove 是否可以移动
     */
    public void setSupportMove(boolean supportMove) {
        this.supportMove = supportMove;
    }
}
