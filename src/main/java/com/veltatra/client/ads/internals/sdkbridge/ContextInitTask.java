/*
 * Loads app information for the given context into the shared SdkEnvironment's appInfo field when
 * run; readers of that field see the value only after run has finished.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.AppInfo;

class ContextInitTask implements Runnable {

    final AYFactoryBridgeMap.AdSdkBridge factory;
    final SdkEnvironment config;
    final Context context;

    ContextInitTask(AYFactoryBridgeMap.AdSdkBridge factory, SdkEnvironment config, Context context) {
        this.factory = factory;
        this.config = config;
        this.context = context;
    }

    @Override
    public void run() {
        config.appInfo = AppInfo.getInfo(context);
    }

}
