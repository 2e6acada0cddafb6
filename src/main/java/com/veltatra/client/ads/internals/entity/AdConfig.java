package com.veltatra.client.ads.internals.entity;

/**
 * Ads are off unless a subclass or caller turns enabled on; the touch coordinates default to 0.
 */
public class AdConfig {


    public boolean enabled = false;//是否开启广告

    public int downX;
    public int upX;
    public int downY;
    public int upY;


}
