/*
 * Shows a banner of one or more ads and reloads it on a timer. Construction builds a hidden stack
 * of a single image, a pager, a page indicator, a close button and a label, wires an AdRequester
 * with this view as its target, starts the countdown and sends the first request. The requester
 * answers through setData, which builds one tracker per ad and hands the list to showAds to pick
 * the single-image or paging layout. currentIndex follows the pager's selection and picks the
 * tracker that closeAd and destroy report the close on.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.api.tracking.AdTracker;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.entity.AdDataConverter;
import com.veltatra.client.ads.internals.listener.AdSplashListener;
import com.veltatra.client.ads.internals.listener.EventTracker;
import com.veltatra.client.ads.internals.mvp.model.AdHost;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.view.base.BaseView;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.MainThreadHandler;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class BannerContainer extends LinearLayout implements BaseView<MobileAdProto530.MobadsResponse> {

    /**
     * Parallel to the last ads list: entry i tracks ad i or is null; a new list is made for every
     * non-null response.
     */
    List<EventTracker> trackers;
    private AdRequester adLoader;
    private InfiniteViewPager viewPager;
    ImageView singleImage;
    AdConfig tracking;
    ImageView closeButton;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Maps the pager's raw position onto an ad index; with 3 ads, raw position 7 gives 1.
            // It is reached through the indicator, which is bound to the pager only in the
            // multi-ad branch after pagerAdapter is set.
            currentIndex = position % pagerAdapter.getItemCount();
        }
    };

    private BannerPagerAdapter pagerAdapter;
    private boolean loopEnabled;
    private CirclePageIndicator pageIndicator;
    private int scrollDuration = 400;
    private long rotateIntervalMs = AppConfig.intervalSeconds * 1000L;

    private CountdownTask countdownTask;
    /**
     * Seconds left before CountdownTask requests a new ad; set back to AppConfig.intervalSeconds
     * at the start of each cycle.
     */
    private int remainingSeconds = AppConfig.intervalSeconds;

    TextView adLabel;
    Context mContext;
    AdSplashListener adListener;

    private int currentIndex = 0;

    private AdViewConfig adRequest;


    private BannerContainer(Context context) {
        super(context);
    }

    public BannerContainer(Context context, AdSplashListener adListener, AdViewConfig adRequest) {
        this(context);
        // Views are built with the application context, not the context passed in.
        this.mContext = context.getApplicationContext();
        this.adListener = adListener;
        this.adRequest = adRequest;
        initViews();
    }

    private void initViews() {
        RelativeLayout internalContainer = new RelativeLayout(mContext);
        singleImage = new ImageView(mContext);
        singleImage.setVisibility(View.GONE);
        singleImage.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams singleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        internalContainer.addView(singleImage, singleParams);

        viewPager = new InfiniteViewPager(mContext);
        viewPager.setVisibility(View.GONE);
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        internalContainer.addView(viewPager, viewPagerParams);

        pageIndicator = new CirclePageIndicator(mContext);
        pageIndicator.setVisibility(View.GONE);
        RelativeLayout.LayoutParams viewIndicatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        viewIndicatorParams.bottomMargin = ScreenUtils.dpToPx(mContext, 10.0F);
        viewIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        internalContainer.addView(pageIndicator, viewIndicatorParams);


        closeButton = new ImageView(mContext);
        closeButton.setVisibility(View.GONE);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int buttonSize = ScreenUtils.dpToPx(mContext, 20.0F);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        closeButton.setImageBitmap(SdkEnvironment.getInstance().getBitmapFromAssets(mContext, "afk_normal_close.png"));
        internalContainer.addView(closeButton, closeButtonParams);

        adLabel = new TextView(mContext);
        adLabel.setVisibility(View.GONE);
        adLabel.setBackgroundColor(0x33FFFFFF);
        adLabel.setText("广告");
        adLabel.setTextColor(Color.BLACK);
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        internalContainer.addView(adLabel, labelParams);

        this.addView(internalContainer);
        this.adLoader = new AdRequester();
        this.adLoader.setModel(new AdHost());
        this.adLoader.setView(this);
        this.closeButton.setOnClickListener(new CloseClickListener(this));

        // Start countdown timer
        countdownTask = new CountdownTask();
        // The first run is posted without delay, so it counts down at once; with an interval of 5
        // the ticks leave 4, 3, 2, 1, 0 and the reload request goes out about 4 seconds after
        // construction.
        MainThreadHandler.getHandler().post(countdownTask);


        requestAds(adRequest,mContext);

        int width = ScreenUtils.getScreenWidth(mContext);
        // Resizes the close button from its initial 20 dp to 5% of the screen width, multiplying
        // before dividing; a 1080 px wide screen gives 54 px.
        int buttonWidth = width * 5/100;
        int buttonHeight= width * 5/100;
        ViewUtils.setSize(closeButton, buttonWidth, buttonHeight);

    }

    public void requestAds(AdViewConfig adViewConfig,Context context) {
        if (adLoader != null) {
            adLoader.requestAd(adViewConfig, context);
        }
    }

    /**
     * Stops the tick without touching remainingSeconds; resumeCountdown restarts the cycle from a
     * full interval anyway.
     */
    public void pauseCountdown() {
        if (countdownTask != null) {
            MainThreadHandler.getHandler().removeCallbacks(countdownTask);
        }
        viewPager.stopAutoScroll();
    }

    public void resumeCountdown() {
        if (countdownTask != null) {
            resetCountdown();
            // Unlike the initial start, the first tick waits a second, so a resumed cycle lasts
            // the full interval before the reload.
            MainThreadHandler.getHandler().postDelayed(countdownTask, 1000);
        }
        // Auto-scroll restarts only in the multi-ad layout, the only one that leaves the pager
        // visible.
        if (viewPager.getVisibility() == View.VISIBLE) {
            viewPager.startAutoScroll();
        }
    }

    private void resetCountdown() {
        if (countdownTask != null) {
            MainThreadHandler.getHandler().removeCallbacks(countdownTask);
            remainingSeconds = AppConfig.intervalSeconds;
        }
    }

    public void refresh(){
        // Acts only while the container is not visible, for example after closeAd set it to GONE,
        // so a visible banner is not reloaded early; the new request and a fresh countdown both
        // start right away.
        if(getVisibility() != View.VISIBLE) {
            if (adLoader != null) {
                adLoader.requestAd(adRequest, mContext);
            }

            if (countdownTask != null) {
                resetCountdown();
                MainThreadHandler.getHandler().post(countdownTask);
            }
        }
    }

    /**
     * Called by CountdownTask when the count reaches zero. It sends a new request and restarts the
     * countdown from a full interval; once destroy has cleared adLoader it does neither, so the
     * countdown chain ends here.
     */
    private void onCycleExpired() {
        if (adLoader != null) {
            adLoader.requestAd(adRequest, mContext);
            if (countdownTask != null) {
                resetCountdown();
                MainThreadHandler.getHandler().post(countdownTask);
            }
        }
    }

    /**
     * Hides the banner, stops scrolling and the countdown, reports a close on the tracker of the
     * ad currently shown and tells the listener. adLoader is kept, so refresh can load the banner
     * again.
     */
    public void closeAd() {
        this.setVisibility(View.GONE);
        viewPager.stopAutoScroll();
        if (countdownTask != null) {
            MainThreadHandler.getHandler().removeCallbacks(countdownTask);
        }

        if (adLoader != null && trackers != null && !trackers.isEmpty()) {
            EventTracker tracker = trackers.get(currentIndex);
            if (tracker != null) {
                tracker.trackClose();
            }
        }

        if (adListener != null){
            adListener.onHide();
        }
    }

    /**
     * Like closeAd, but also clears adLoader. The close report and onHide sit behind the adLoader
     * check, so a second destroy hides again but reports nothing more.
     */
    public void destroy() {
        this.setVisibility(View.GONE);
        viewPager.stopAutoScroll();
        if (countdownTask != null) {
            MainThreadHandler.getHandler().removeCallbacks(countdownTask);
        }

        if (adLoader != null) {
            if (trackers != null && !trackers.isEmpty()) {
                EventTracker tracker = trackers.get(currentIndex);
                if (tracker != null) {
                    tracker.trackClose();
                }
            }
            if (adListener != null) {
                adListener.onHide();
            }
            adLoader = null;
        }
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller using a
     * linear interpolator and the given duration. If the field can't be found or set, the trace is
     * printed and the pager keeps its current scroller.
     */
    private void setScrollDuration(int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            LinearInterpolator interpolator = new LinearInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(mContext, interpolator, duration);
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAds(List<MobileAdProto530.Ad> adsList, BannerAdListener adListener) {
        // Null or empty lists leave the current display as it is.
        if (adsList == null || adsList.isEmpty()) return;

        int adCount = adsList.size();
        viewPager.setVisibility(View.VISIBLE);
        setScrollDuration(scrollDuration);
        if (pageChangeListener != null){
            // The indicator passes selection events on to pageChangeListener, which is how
            // currentIndex follows the pager.
            pageIndicator.setOnPageChangeListener(pageChangeListener);
        }
        if (adCount > 0){
            tracking = new AdConfig();
            currentIndex = 0;
            singleImage.setOnTouchListener(new BannerTouchListener(this));
            // One ad: shown in the static image with its own click listener; the pager and
            // indicator are hidden and their scrolling stopped.
            if (adCount == 1){
                singleImage.setVisibility(View.VISIBLE);
                singleImage.setOnClickListener(new BannerClickListener(this,adListener,adsList));
                pageIndicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                viewPager.stopAutoScroll();
                adListener.loadAdImage(adsList.get(0),singleImage);
            } else {
                // Several ads: the adapter is filled before it is given to the pager, and the
                // pager must have its adapter before setViewPager, which throws otherwise.
                pagerAdapter = new BannerPagerAdapter(mContext,
                                                             this,
                                                             adListener,
                                                             viewPager,
                                                             loopEnabled);
                pagerAdapter.setAds(adsList);
                viewPager.setInfiniteAdapter(pagerAdapter);
                pageIndicator.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                pageIndicator.setViewPager(viewPager);
                viewPager.startAutoScroll();
            }
        }
    }



    @Override
    public void setData(MobileAdProto530.MobadsResponse mobadsResponse) {
        if(mobadsResponse != null){
            Logger.log("result=",mobadsResponse.toString());
            // Replaced before the error code is checked, so a failed response also drops the
            // trackers of the previous ads.
            trackers = new ArrayList<EventTracker>();
            // Ads show only for the configured success code, but onShow is reported for any
            // non-null response.
            if (mobadsResponse.getErrorCode() == AppConfig.successErrorCode) {
                Logger.log("code=", "success");
                List<MobileAdProto530.Ad> adsList = mobadsResponse.getAdsList();
                if(adsList != null && !adsList.isEmpty()){
                    // One tracker per ad, in list order, null for an ad without tracking.
                    for (MobileAdProto530.Ad ad : adsList) {
                        trackers.add(ad.getAdTrackingCount() == 0 ? null : new AdTracker.Builder().withAdData(new AdDataConverter(ad).toAdData()).build());
                    }
                    // BannerAdBinder, built over the same list, serves as the BannerAdListener
                    // through which showAds loads the ad images.
                    showAds(adsList, new BannerAdBinder(this, adsList));
                }

            }  else{
                Logger.log("code=",""+mobadsResponse.getErrorCode());
            }
            if(adListener != null) {
                adListener.onShow();
            }
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }


    @Override
    public void showError(String error) {
        // Without a listener the error is neither logged nor passed on.
        if(adListener != null){
            Logger.log("carouseView",""+error);
            adListener.onErrorMessage(""+error);
        }
    }

    @Override
    public void showMessage(String msg) {
        Logger.log("carouseView","tracking successfully callback is "+msg);
    }

    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Each run takes one second off; at zero it restarts the count and hands off to
            // onCycleExpired, which re-posts this task, otherwise it schedules itself again a
            // second later.
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                remainingSeconds = AppConfig.intervalSeconds;
                onCycleExpired();
            } else {
                MainThreadHandler.getHandler().postDelayed(this, 1000);
            }
        }
    }
}
