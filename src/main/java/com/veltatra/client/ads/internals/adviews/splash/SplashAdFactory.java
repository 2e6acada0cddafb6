/*
 * Builds a splash ad view from a map of extras and adds it at full size to a container supplied by
 * the caller. It first attaches the shared click handler to the activity and wraps an optional
 * map-based callback as the splash listener. It then reads the slot id, countdown, clickable flag
 * and container from the extras to configure the view. Any failure while reading or building goes
 * to the listener's error callback and is logged instead of thrown. destroy releases the view
 * built by the latest showSplash.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdFormat;
import com.veltatra.client.ads.internals.listener.AdSplashListener;
import com.veltatra.client.ads.internals.sdkbridge.MapCallbackProxy;
import com.veltatra.client.ads.internals.sdkbridge.SdkAdLauncher;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

public class SplashAdFactory implements SdkAdLauncher {
    private SplashAdView splashView;

    @Override
    public void showSplash(Activity activity, Map extras) {
        // These calls run before the extras are read, so they happen even when building the view
        // later fails.
        AdClickHandler.getInstance(activity).attach(activity);
        AdClickHandler.getInstance(activity).prepare(activity);
        Map listener = (Map) extras.get("splash_sdkListener");
        AdSplashListener sdkListener = null;
        if (listener != null) {
            sdkListener = new MapCallbackProxy(listener);
        }
        try {
            String slotId = (String) extras.get("splash_adId");
            // These unboxing casts throw if a key is missing or holds another type; the catch
            // below turns that into an error callback.
            int interval = (int) extras.get("splash_countDown");
            boolean clickable = (boolean) extras.get("splash_isClicked");
            ViewGroup container = (ViewGroup) extras.get("splash_viewgroup");
            // Size comes from app-wide splash dimensions, and the interval becomes the number of
            // one-second countdown ticks.
            AdViewConfig config = new AdViewConfig.Builder().withWidth(AppConfig.splashWidth).withHeight(AppConfig.splashHeight).withAdType(AdFormat.AD_SPLASH.getValue()).withDeviceId(SdkEnvironment.getInstance().appId).withAdId(slotId).withInterval(interval).build();
            splashView = new SplashAdView(activity, config, sdkListener, clickable);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A missing container extra makes this throw, and the catch handles it like any other
            // failure.
            container.addView(splashView, params);
        } catch (Throwable e) {
            if (sdkListener != null) {
                sdkListener.onErrorMessage(e.getMessage());
            }
            Logger.w(String.format("create SplashAd failed %s", e.getMessage()));

        }

    }


    @Override
    public void destroy() {
        // destroy does nothing when showSplash never got far enough to build a view.
        if (splashView != null) {
            splashView.destroy();
        }
    }


}
