package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Decides between the system DownloadManager and the own download engine.
 */
public class DeviceUtils {
    private static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";

    /**
     * The own engine pauses and resumes its downloads on changes of the default network, which
     * can be watched from Android N on.
     */
    public static boolean canPause() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Whether the system's download provider is present and not disabled.
     */
    public static boolean isSystemDownloaderEnabled(Context context) {
        try {
            // Throws IllegalArgumentException when the package is not installed, which counts as
            // no system downloader.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER);
            // DEFAULT counts as enabled; any disabled state returns false.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
