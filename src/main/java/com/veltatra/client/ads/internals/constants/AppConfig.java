package com.veltatra.client.ads.internals.constants;

/**
 * Fixed request sizes, intervals and keys. The names do not tell the roles; each is noted below.
 */
public class AppConfig {
    /** default and banner request width */
    public static final int baseWidth = 640;
    /** default and banner request height */
    public static final int maxPercent = 100;
    /** default refresh interval of a request, in seconds */
    public static final int retryCount = 30;
    /** splash request width */
    public static final int minWidth = 720;
    /** splash request height */
    public static final int baseHeight = 1280;
    /** interstitial request width */
    public static final int delayMillis = 600;
    /** interstitial request height */
    public static final int timeoutMillis = 500;
    /** error_code of a successful ad response */
    public static final int defaultValue = 0;
    /** banner refresh countdown, in seconds */
    public static final int intervalSeconds = 30;
    /** intent extra holding a Bundle whose Parcelable "addata" is the ad's AdData */
    public static final String intentBundleKey = "adBundle";
}
