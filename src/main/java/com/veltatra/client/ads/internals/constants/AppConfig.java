package com.veltatra.client.ads.internals.constants;

/**
 * Fixed request sizes, intervals and keys.
 */
public class AppConfig {
    /** default and banner request width */
    public static final int baseWidth = 640;
    /** default and banner request height */
    public static final int baseHeight = 100;
    /** default refresh interval of a request, in seconds */
    public static final int baseInterval = 30;
    /** splash request width */
    public static final int splashWidth = 720;
    /** splash request height */
    public static final int splashHeight = 1280;
    /** interstitial request width */
    public static final int interstitialWidth = 600;
    /** interstitial request height */
    public static final int interstitialHeight = 500;
    /** error_code of a successful ad response */
    public static final int successErrorCode = 0;
    /** banner refresh countdown, in seconds */
    public static final int intervalSeconds = 30;
    /** intent extra holding a Bundle whose Parcelable "addata" is the ad's AdData */
    public static final String intentBundleKey = "adBundle";
}
