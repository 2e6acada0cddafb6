/*
 * Reads the active network from ConnectivityManager to say whether the device is connected and of
 * what kind.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_MOBILE = 1;
    private static final int TYPE_WIFI = 4;

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which both public methods treat as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that is known but not yet connected still counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 4 for wifi, 1 for any other connected network, 0 when not connected.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Only TYPE_WIFI gives 4. Mobile, ethernet or any other connected type all give 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
