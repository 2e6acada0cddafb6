package com.veltatra.client.ads.internals.adviews.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdFormat;
import com.veltatra.client.ads.internals.sdkbridge.ActionBridge;
import com.veltatra.client.ads.internals.sdkbridge.InterstitialAdapter;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.DeviceInfo;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

/**
 * Builds an InterstitialAdView from a plain config map and lays it over the activity's decor view.
 */
public class InterstitialProxy implements InterstitialAdapter{
    private InterstitialAdView adView;

    @Override
    public void init(Activity activity, Map config) {
        AdClickHandler.getInstance(activity).attach(activity);
        try {
            String deviceId = DeviceInfo.getAndroidId(activity);

            // These keys must be present with these types. A missing key or wrong type throws, the
            // catch below logs it, and adView stays null. Every method then does nothing, and
            // isReady and isHidden return false.
            String adId = (String) config.get("inter_adId");
            int width = (Integer) config.get("inter_width");
            int height = (Integer) config.get("inter_height");

            ActionBridge sdkListener = null;
            if (config.get("inter_sdkListener") != null) {
                sdkListener = new ActionBridge((Map) config.get("inter_sdkListener"));
            }

            // The request size comes from AppConfig. The width and height from the map only size
            // the on-screen image.
            AdViewConfig viewConfig = new AdViewConfig.Builder()
                    .withWidth(AppConfig.interstitialWidth)
                    .withHeight(AppConfig.interstitialHeight)
                    .withAdType(AdFormat.AD_INTERSTITIAL.getValue())
                    .withDeviceId(deviceId)
                    .withAdId(adId)
                    .build();
            adView = new InterstitialAdView(activity, viewConfig, sdkListener, width, height);

            // Clickable, so touches on the overlay are consumed instead of reaching views beneath
            // it.
            adView.setClickable(true);
            ViewGroup.LayoutParams inter = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Added full-size to the decor view and brought to front so it covers the activity
            // content.
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(adView, inter);
            adView.bringToFront();
        }catch (Throwable throwable){
            Logger.w(String.format("InterstitialProxy init error %s", throwable.getMessage()));
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void close() {
        if (adView != null) {
            adView.close();
        }
    }

    @Override
    public void show() {
        if (adView != null) {
            try {
                // Failures while showing are logged, never thrown to the host.
                adView.show();
            }catch (Throwable t){
                Logger.exception("Interstitial", t);
            }
        }
    }

    @Override
    public boolean isHidden() {
        if (adView != null) {
            return adView.isHidden();
        }
        return false;
    }

    @Override
    public void requestAd() {
        if (adView != null) {
            adView.requestAd();
        }
    }

    @Override
    public boolean isReady() {
        if (adView != null) {
            return adView.isReady();
        }
        return false;
    }
}
