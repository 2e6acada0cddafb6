/*
 * A background job, queued by SdkEnvironment's constructor, that stores DeviceInfo's session key
 * in the environment's volatile sessionKey field.
 */
package com.veltatra.client.ads.internals;

import com.veltatra.client.ads.internals.utils.DeviceInfo;

class EnvironmentInitTask implements Runnable {
    final SdkEnvironment environment;

    EnvironmentInitTask(SdkEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void run() {
        environment.sessionKey = DeviceInfo.getSessionKey();

    }
}
