/*
 * Keeps at most one default-network callback for the whole process, which pauses all of a
 * DownloadClient's downloads when the network is lost and resumes them when a network becomes
 * available. The static field is guarded by both methods being synchronized on the class. register
 * does nothing when a callback already exists or the device cannot pause. unregister removes the
 * callback only once the client has no tasks, so a call while tasks remain leaves it in place.
 */
package com.veltatra.client.ads.internals.download.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.veltatra.client.ads.internals.utils.DeviceUtils;

/**
 * Pauses the client's downloads when the default network is lost and resumes them when one is
 * back, while the client has downloads.
 */
public class GlobleNetMonitor {
    private static ConnectivityManager.NetworkCallback callback;

    public static synchronized void register(final DownloadClient client) {
        if (callback != null || !DeviceUtils.canPause()) {
            return;
        }
        // The callback captures this client, so later register calls with another client keep
        // driving the first one.
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                client.resumeAll();
            }

            @Override
            public void onLost(Network network) {
                client.pauseAll();
            }
        };
        connectivity(client).registerDefaultNetworkCallback(callback);
    }

    public static synchronized void unregister(DownloadClient client) {
        if (callback == null || client.hasTasks()) {
            return;
        }
        connectivity(client).unregisterNetworkCallback(callback);
        // Cleared so that a later register installs a fresh callback.
        callback = null;
    }

    private static ConnectivityManager connectivity(DownloadClient client) {
        return (ConnectivityManager) client.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
