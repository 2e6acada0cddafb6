/*
 * Adapts the AdLifecycle calls to a single BannerContainer held in bannerView. loadAd reads the ad
 * id, pixel size and listener map from the parameters, builds an AdViewConfig and puts a new
 * container in place. The container requests its ads as it is built. destroy, pause, resume and
 * refresh forward to the current container. Before the first successful load they do nothing, and
 * getView returns null.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdFormat;
import com.veltatra.client.ads.internals.sdkbridge.AdLifecycle;
import com.veltatra.client.ads.internals.sdkbridge.MapCallbackProxy;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.DeviceInfo;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

public class BannerAd implements AdLifecycle {

    private BannerContainer bannerView;


    @Override
    public void loadAd(Activity activity, Map parameters) {
        // Runs outside the try, so an exception from attaching the click handler reaches the
        // caller instead of being logged.
        AdClickHandler.getInstance(activity).attach(activity);
        try {
            String deviceId = DeviceInfo.getAndroidId(activity);
            String adId = (String) parameters.get("banner_adId");
            // A missing width or height unboxes null and throws, and a value of another type fails
            // the cast; either lands in the catch below before any container is touched.
            int width = (Integer)parameters.get("banner_width");
            int height = (Integer)parameters.get("banner_height");
            MapCallbackProxy sdkListener = new MapCallbackProxy((Map) parameters.get("banner_sdkListener"));

            // The requested size in the config comes from AppConfig's base values; the width and
            // height read above only size the layout params.
            AdViewConfig adViewConfig = new AdViewConfig.Builder().withAdType(AdFormat.AD_BANNER.getValue()).
                    withDeviceId(deviceId).
                    withAdId(adId).
                    withWidth(AppConfig.baseWidth).
                    withHeight(AppConfig.baseHeight).
                    build();
            // An earlier container is destroyed, so its countdown stops and the request asked of it
            // sends nothing, and is then replaced. The replacement sends its own request during
            // construction.
            if(bannerView != null){
                bannerView.destroy();
                bannerView.requestAds(adViewConfig,activity);
            }
            bannerView = new BannerContainer(activity,sdkListener,adViewConfig);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width,height);
            bannerView.setLayoutParams(lps);
        } catch (Throwable e) {
            Logger.e(String.format("banner requestAd failed %s",e.getMessage()));
        }
    }


    @Override
    public void destroy() {
        if(bannerView != null){
            bannerView.destroy();
        }
    }

    @Override
    public void pause() {
        if(bannerView != null){
            bannerView.pauseCountdown();
        }
    }

    @Override
    public void resume() {
        if(bannerView != null) {
            bannerView.resumeCountdown();
        }
    }

    @Override
    public void refresh() {
        if(bannerView != null) {
            bannerView.refresh();
        }
    }

    @Override
    public View getView() {
        return bannerView;
    }



}
