/*
 * Shows a full-screen splash ad: it requests one ad, displays its first image with a skip button
 * and an ad label, and hides itself when a countdown runs out. The constructor builds the child
 * views and wires the listeners, then starts the request through an AdRequester whose results
 * arrive in the inner callback. The countdown is started in that same step, whether or not an ad
 * ever arrives. The callback builds the event tracker from the first ad and reports the display.
 * The response, tracker, tracking and listener fields are package-visible so that the click, skip
 * and touch listeners can read them.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.adviews.CarouseButton;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataConverter;
import com.veltatra.client.ads.internals.listener.AdSplashListener;
import com.veltatra.client.ads.internals.listener.EventTracker;
import com.veltatra.client.ads.internals.mvp.model.AdHost;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.view.base.BaseView;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.api.tracking.AdTracker;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.MainThreadHandler;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.bumptech.glide.Glide;

final class SplashAdView extends RelativeLayout {

    Context mContext;
    private ImageView image;
    private TextView adLabel;
    private CarouseButton skipButton;
    private AdViewConfig config;


    private boolean clickable = false;
    /**
     * Seconds left before the view hides itself; reset to the configured interval when it reaches
     * zero.
     */
    private int countdown;

    /**
     * Last reply passed to setData, or null after destroy; the click listener reads its first ad.
     */
    MobileAdProto530.MobadsResponse response;
    AdConfig tracking;
    private AdRequester adLoader;
    EventTracker adTracker;
    AdSplashListener listener;

    /**
     * Held in a field so the requester keeps delivering to this view's callback.
     */
    private SplashAdCallback callback;

    private CountdownTask countdownTask;

    private SplashAdView(Context context) {
        super(context);
    }

    public SplashAdView(Activity context, AdViewConfig config, AdSplashListener listener, boolean clickable) {
        // The application context, not the activity, is used for the child views and for Glide.
        this(context.getApplicationContext());
        this.mContext = context.getApplicationContext();
        this.listener = listener;
        this.config = config;
        this.clickable = clickable;
        // Order matters here: the views must exist before listeners are set on them, and loading
        // starts last.
        initViews();
        setupClickListeners();

        initLoader();
    }


    private void initViews() {
        image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(params);
        addView(image);

        int sw = ScreenUtils.getScreenWidth(mContext);
        skipButton = new CarouseButton(mContext);
        //设置圆角矩形背景
        skipButton.setTextSize(14f);
        skipButton.setPadding(8, 3, 8, 3);
        // Hidden until an ad image load has been started successfully.
        skipButton.setVisibility(View.GONE);
        skipButton.setTextColor(getResources().getColor(android.R.color.white));
        skipButton.setText("跳过广告");
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(Color.parseColor("#80000000"));//设置背景颜色
        myGrad.setCornerRadius(45);//设置弧度

        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skipButton.setBackground(myGrad);
        } else {
            skipButton.setBackgroundDrawable(myGrad);
        }

        // The skip button is sized from the screen width, 20% wide and 8% tall, which gives 216 by
        // 86 pixels on a 1080-pixel-wide screen.
        LayoutParams skipParams = new LayoutParams(sw * 20 / 100, sw * 8 / 100);
        skipParams.rightMargin = 20;
        skipParams.topMargin = 20;
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(skipButton, skipParams);

        adLabel = new TextView(mContext);
        adLabel.setBackgroundColor(0x33ffffff);
        adLabel.setTextSize(12);
        adLabel.setText("广告");
        // Hidden until an ad image load has been started successfully.
        adLabel.setVisibility(View.GONE);
        LayoutParams adLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adLabelParams.leftMargin = 20;
        adLabel.setPadding(5, 5, 5, 5);
        adLabelParams.topMargin = 20;
        adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(adLabel, adLabelParams);

    }

    private void initLoader() {
        callback = new SplashAdCallback();

        adLoader = new AdRequester();
        adLoader.setView(callback);
        adLoader.setModel(new AdHost());
        if (config != null) {
            // CountdownTask counts this interval down in one-second ticks.
            countdown = config.interval;
        }
        loadAd();
    }


    /**
     * The request and the countdown start together, so the view hides on schedule even if no ad
     * arrives.
     */
    private void loadAd() {
        if (adLoader != null) {
            adLoader.requestAd(config, mContext);
        }
        countdownTask = new CountdownTask();
        // post runs the first tick right away, and each tick re-posts itself one second later.
        MainThreadHandler.getHandler().post(countdownTask);
    }


    private void setupClickListeners() {
        if (clickable) {
            // tracking is created only for clickable splashes; the touch and click listeners that
            // fill it are attached only in that case. The skip button works either way.
            tracking = new AdConfig();
            image.setOnTouchListener(new SplashTouchListener(this));
            image.setOnClickListener(new SplashClickListener(this));
        }
        skipButton.setOnClickListener(new SplashSkipListener(this));
    }

    /**
     * Detaches the callback from the requester, cancels any pending countdown tick and drops the
     * response, so later clicks fail the click listener's checks.
     */
    public void destroy() {
        if (adLoader != null) {
            adLoader.clearView();
        }
        MainThreadHandler.getHandler().removeCallbacks(countdownTask);
        this.response = null;
    }


    /**
     * Receives the requester's results for the view; only setData, showError and showMessage do
     * any work.
     */
    private class SplashAdCallback implements BaseView<MobileAdProto530.MobadsResponse> {

        @Override
        public void setData(MobileAdProto530.MobadsResponse mobadsResponse) {
            // The reply is stored before any checks, so a failed reply also replaces an earlier
            // one.
            response = mobadsResponse;
            if (mobadsResponse != null) {
                // Only a success code with at least one ad leads to display; other codes are only
                // logged, and a success with zero ads does nothing.
                if (mobadsResponse != null && mobadsResponse.getErrorCode() == AppConfig.successErrorCode) {
                    if (mobadsResponse.getAdsCount() > 0) {
                        // Only the first ad is used, even when several come back.
                        MobileAdProto530.Ad ad = mobadsResponse.getAds(0);
                        //initialize AdTracker
                        AdData adData = new AdDataConverter(ad).toAdData();
                        // The tracker is built once from the first ad; later responses hand
                        // their tracking list to onTrackingLoaded.
                        if (adTracker == null) {
                            adTracker = new AdTracker.Builder().withAdData(adData).build();
                        } else {
                            adTracker.onTrackingLoaded(ad.getAdTrackingList());
                        }
                        //get materialInfo
                        MobileAdProto530.MaterialMeta mi = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
                        // An empty image list makes getImageSrc(0) throw; the catch then reports
                        // the error and keeps the skip button and label hidden.
                        if (mi != null) {
                            try {
                                Glide.with(mContext).load(mi.getImageSrc(0)).asBitmap().into(image);
                                skipButton.setVisibility(VISIBLE);
                                adLabel.setVisibility(VISIBLE);
                                // The display is tracked once the image load is started, not when
                                // the image finishes loading, since Glide loads asynchronously.
                                adTracker.trackDisplay();
                                if (listener != null) {
                                    listener.onShow();
                                }
                            } catch (Exception e) {
                                Logger.log("splashAdView error %s", e.getMessage());
                                if (listener != null) {
                                    listener.onErrorMessage("" + e.getMessage());
                                }
                                adLabel.setVisibility(GONE);
                                skipButton.setVisibility(GONE);
                            }
                        }
                    }
                } else {
                    // The listener is not told about this error code; it is only logged.
                    Logger.e("errorCode=" + mobadsResponse.getErrorCode());
                }

            }
        }

        /**
         * The requester's show and hide signals are not used by this view.
         */
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void showError(String message) {
            // Requester errors go straight to the listener, and nothing on screen changes.
            if (listener != null)
                listener.onErrorMessage(message);
        }

        @Override
        public void showMessage(String message) {
            Logger.log("SplashAdView", "tracking successfully callback is " + message);
        }
    }


    /**
     * With an interval of 5, the runs at 0 to 4 seconds count down to 0 and the run at 5 seconds
     * hides the view, about five seconds after loading starts.
     */
    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            if (countdown <= 0) {
                // This branch re-posts nothing, which ends the loop; removeCallbacks also drops
                // any copy still queued.
                MainThreadHandler.getHandler().removeCallbacks(this);
                // Resetting means a later post of the same task counts down again from the full
                // interval.
                countdown = config.interval;
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onHide();
                }
            } else {
                countdown--;
                MainThreadHandler.getHandler().postDelayed(this, 1000);
            }
        }
    }

}
