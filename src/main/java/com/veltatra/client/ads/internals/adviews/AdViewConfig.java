/*
 * Holds the settings one ad view uses for a request: ad id, device id, ad type, size, interval and
 * a debug flag. Callers set what they need on a Builder and call build(), which copies the
 * builder's fields into a new config. The debug flag is not set by the caller; it is read from the
 * SdkEnvironment singleton when the config is built.
 */
package com.veltatra.client.ads.internals.adviews;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.constants.AppConfig;

/**
 * A container object for Ad View configuration.
 */
public class AdViewConfig {
    public boolean debugMode;
    public String adId;
    public String deviceId;
    public int adType;
    public int width;
    public int height;
    public int interval;

    private AdViewConfig(Builder builder) {
        adId = builder.adId;
        height = builder.height;
        width = builder.width;
        deviceId = builder.deviceId;
        adType = builder.adType;
        interval = builder.interval;

        // This is copied from the shared SdkEnvironment at build time, so a later change to its
        // debug field does not affect configs that already exist.
        debugMode = SdkEnvironment.getInstance().debug;
    }

    public static class Builder {
        private String adId;
        private int adType;
        private String deviceId;
        /**
         * Width, height and interval start from the AppConfig defaults, so any setter left
         * uncalled keeps its default. adId and deviceId stay null and adType stays 0 unless they
         * are set.
         */
        private int width = AppConfig.baseWidth;
        private int height = AppConfig.baseHeight;
        private int interval = AppConfig.baseInterval;

        public Builder() {
        }

        public Builder withAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder withAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder withWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder withHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder withInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public AdViewConfig build() {
            return new AdViewConfig(this);
        }
    }
}
