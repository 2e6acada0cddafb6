package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

/**
 * Splash entry, driven by SplashBridgeMapProxy.
 */
public interface SdkAdLauncher {

    /**
     * extras is a raw Map, like every host argument in this bridge.
     */
    void showSplash(Activity activity, Map extras);

    void destroy();
}
