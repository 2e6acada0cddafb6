package com.veltatra.client.ads.internals.entity;

/**
 * Ad kinds; the value is the request's ad_type.
 */
public enum AdFormat {
    /**
     * These values go into the request as ad_type, so changing them changes what the server
     * receives.
     */
    AD_BANNER(1),
    AD_INTERSTITIAL(2),
    AD_SPLASH(3),
    AD_NATIVE(4);

    private final int value;

    AdFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
