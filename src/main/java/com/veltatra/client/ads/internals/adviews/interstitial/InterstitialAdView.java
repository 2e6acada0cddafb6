/*
 * A full-screen overlay that loads one interstitial ad and shows it on demand. requestAd() clears
 * the old state and asks an AdRequester, whose AdLoadCallback stores the returned ads and their
 * expiry time. show() checks getAdState(); when the state is valid, bindAds loads the first ad's
 * image with Glide, sends display tracking, wires up touch and click listeners and makes the
 * overlay visible. close() hides the overlay, reports the close and clears the ads, so a new
 * request is needed before the next show. The package's listener classes share state through the
 * package-private context, clickInfo and listener fields.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.api.tracking.AdTracker;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataConverter;
import com.veltatra.client.ads.internals.listener.EventTracker;
import com.veltatra.client.ads.internals.listener.ExtendedStatusListener;
import com.veltatra.client.ads.internals.mvp.model.AdHost;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.view.base.BaseView;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ViewIdUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class InterstitialAdView extends RelativeLayout {
    /**
     * This class never changes the index, so close always reports through the first tracker, which
     * is the only one bindAds adds.
     */
    private int currentIndex = 0;
    Context context;
    /**
     * TouchListener fills this with touch coordinates, and the click listener passes it to
     * tracking and click handling. bindAds replaces it on each successful bind.
     */
    AdConfig clickInfo;

    private AdViewConfig config;
    ExtendedStatusListener listener;
    private boolean adsReady;
    private List<MobileAdProto530.Ad> ads;
    /**
     * An absolute time in epoch milliseconds. A value of 0 means the response gave no expiry, and
     * getAdState treats 0 as never expiring.
     */
    private long expireTime;
    private int adWidth;
    private int adHeight;

    private ImageView adImage;
    private AdRequester dispatcher;

    private List<EventTracker> trackers;

    private ImageView closeButton;

    private TextView adLabel;

    private InterstitialAdView(Context context) {
        super(context);
    }

    public InterstitialAdView(Context context, AdViewConfig config, ExtendedStatusListener listener, int width, int height) {
        this(context);
        this.context = context.getApplicationContext();
        this.config = config;
        this.listener = listener;
        adWidth = width;
        adHeight = height;

        // The views must exist before bindCloseButton, which attaches a listener to closeButton.
        initViews();
        bindCloseButton();

        initDispatcher();
    }

    private void initViews() {
        //ad image
        adImage = new ImageView(context);
        adImage.setVisibility(View.GONE);
        int windowWidth = ScreenUtils.getScreenWidth(context);
        // The given width and height are in dp and are converted to pixels for the image's size.
        int adImageWidth = ScreenUtils.dpToPx(context, adWidth);
        int adImageHeight = ScreenUtils.dpToPx(context, adHeight);
        LayoutParams inter = new LayoutParams(adImageWidth, adImageHeight);
        inter.addRule(CENTER_IN_PARENT);
        adImage.setLayoutParams(inter);
        adImage.setId(ViewIdUtils.generateViewId());
        addView(adImage);

        //close button
        closeButton = new ImageView(context);
        // The close button is a square 6% of the screen width, using integer division. For
        // example, a 1080 px screen gives 1080*6/100 = 64 px.
        LayoutParams closeParam = new LayoutParams(windowWidth * 6 / 100, windowWidth * 6 / 100);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        // The button sits on the image's top-right corner, which is why the image needs a
        // generated id before these rules are added.
        closeParam.addRule(ALIGN_TOP, adImage.getId());
        closeParam.addRule(ALIGN_RIGHT, adImage.getId());
        closeButton.setLayoutParams(closeParam);
        closeButton.setVisibility(View.GONE);
        addView(closeButton);

        adLabel = new TextView(context);
        adLabel.setTextSize(12f);
        adLabel.setVisibility(View.GONE);
        adLabel.setBackgroundColor(0x33FFFFFF);
        adLabel.setText("广告");

        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(ALIGN_TOP, adImage.getId());
        param.addRule(ALIGN_LEFT, adImage.getId());
        addView(adLabel, param);
    }

    private void initDispatcher() {
        dispatcher = new AdRequester();//monitor dispatcher
        dispatcher.setModel(new AdHost());
        dispatcher.setView(new AdLoadCallback());
        // hide
        setVisibility(GONE);
    }

    public void requestAd() {
        //reset
        resetState();

        if (dispatcher != null) {
            dispatcher.requestAd(config, context);
        }
    }

    private void resetState() {
        adsReady = false;
        expireTime = 0;
        if (ads != null && ads.size() > 0) {
            // With ads set to null, getAdState returns 0 until a new successful response arrives.
            ads = null;
        }
    }

    public void show() {
        // A state of 0 means no ads, 1 means ready and 2 means expired; only 1 binds. For state 2,
        // getAdState has already sent the expiry message, so the listener receives it twice.
        int adStatus = getAdState();
        switch (adStatus) {
            case 0:
                Logger.w("have no ads to show");
                if (listener != null) {
                    listener.onErrorMessage("have no ads to show");
                }
                break;
            case 1:
                bindAds(ads);
                break;
            case 2:
                Logger.w("ads have expire");
                if (listener != null) {
                    listener.onErrorMessage("ads have expire");
                }
                break;
            default:
                break;
        }
    }

    public boolean isReady() {
        return getAdState() == 1;
    }

    public int getAdState() {
        if (ads != null && ads.size() > 0) {
            // For example, with expireTime 5000 a clock of 5000 gives 1 and a clock of 5001 gives
            // 2. Every call in the expired case also sends an error message, and that includes
            // calls made through isReady().
            if (expireTime == 0 || System.currentTimeMillis() <= expireTime) {
                return 1;//ok
            } else {
                Logger.w("ads have expire");
                if (listener != null) {
                    listener.onErrorMessage("ads have expire");
                }
                return 2;//has expire
            }
        }

        return 0;//have not ads
    }

    public void close() {
        setVisibility(GONE);
        // trackers is null until the first bind, so closing before anything was shown sends no
        // close tracking.
        if (trackers != null && !trackers.isEmpty()) {
            trackers.get(currentIndex).trackClose();
        }
        // Clearing the ads means show() reports no ads after a close until requestAd runs again.
        resetState();
        if (listener != null) {
            listener.onHide();
        }
    }

    public void destroy() {
        setVisibility(GONE);

        resetState();

        // Only the requester reference is dropped, and the view stays in its parent. A later
        // requestAd does nothing because the dispatcher is null.
        if (dispatcher != null) {
            dispatcher = null;
        }
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    private void bindAds(List<MobileAdProto530.Ad> ads) {
        trackers = new ArrayList<>();
        // Only the first ad and its first material group are used, and each bind starts a fresh
        // tracker list.
        MobileAdProto530.Ad ad = ads.get(0);
        if (ad != null) {
            MobileAdProto530.MaterialMeta materialMeta = ad.getMetaGroup(0);
            AdData adData = null;
            if (materialMeta != null) {
                adData = new AdDataConverter(ad).toAdData();
                AdTracker tracker = new AdTracker.Builder().withAdData(adData).build();
                trackers.add(tracker);

                try {
                    Glide.with(context)
                            .load(materialMeta.getImageSrc(0))
                            .asBitmap()
                            .into(adImage);

                    // Display is tracked as soon as the Glide load has started, not when the image
                    // has finished loading.
                    tracker.trackDisplay();
                    adImage.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    adLabel.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // If starting the load throws, all three views stay hidden, the listener gets
                    // the message and onShow is never called.
                    adImage.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    adLabel.setVisibility(View.GONE);
                    Logger.log("InterstitialAdView error %s ", e.getMessage());
                    // Nothing to show: the view stays hidden and the host gets the error.
                    if (listener != null) {
                        listener.onErrorMessage("" + e.getMessage());
                    }
                    return;
                }


                //jump url
                clickInfo = new AdConfig();
                adImage.setOnTouchListener(new TouchListener(this));
                adImage.setOnClickListener(new AdClickListener(this, materialMeta, tracker, ad));
            }
        }

        if (listener != null) {
            listener.onShow();
        }

        setVisibility(VISIBLE);
    }

    class AdLoadCallback implements BaseView<MobileAdProto530.MobadsResponse> {

        @Override
        public void setData(MobileAdProto530.MobadsResponse result) {
            if (result != null) {
                if (result.hasExpirationTime()) {
                    // The response gives the expiry as epoch seconds. Multiplying by 1000L turns
                    // it into milliseconds in long arithmetic, so 1800 becomes 1,800,000.
                    expireTime = result.getExpirationTime() * 1000L;// to milliseconds
                }

                Logger.debug("result= " + result.toString());
                if (result.getErrorCode() == AppConfig.successErrorCode) {
                    // On an error code, ads is left untouched; requestAd has already cleared it
                    // through resetState.
                    ads = result.getAdsList();
                    if (ads != null && !ads.isEmpty()) {
                        adsReady = true;
                    }
                } else {
                    Logger.log("err=", "" + result.getErrorCode());
                }
            }
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {
            if (listener != null) {
                // The requester's onHide is what this view reports to the host as onLoaded.
                listener.onLoaded();
            }
        }

        @Override
        public void showError(String errorMsg) {
            if (listener != null) {
                listener.onErrorMessage("" + errorMsg);
            }
        }

        @Override
        public void showMessage(String msg) {
            Logger.log("InterstitialAdView", "tracking successfully callback is " + msg);
        }
    }
}
