/*
 * Routes download clicks and system broadcasts to one AppDownloadManager that lives as long as the
 * process. getInstance builds the single object from the application context. The constructor
 * starts the manager and then registers one receiver for package install and removal and for
 * finished system downloads. onStartCommand turns the extras of a request Intent into AdParams,
 * taking the ad's data either from a parcelled AdData or from AdRegistry, and passes them to
 * processAd.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.download.AppDownloadManager;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdParams;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Takes the download requests of the SDK's views (the host's service forwards its own to
 * onStartCommand) and hands them with the download and package broadcasts to one
 * AppDownloadManager. A plain object: the SDK creates it, not the system.
 */
public class DownloadService {

    private static DownloadService instance;

    /**
     * Shared by onStartCommand and the receiver, so click requests and broadcasts reach the same
     * manager state.
     */
    private final AppDownloadManager downloadManager;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A finished download is matched first, so the EXTRA_REPLACING check below only ever
            // filters package broadcasts.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                downloadManager.onDownloadComplete(intent);
            } else if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // an update of an installed app is neither an install nor a removal
                return;
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                downloadManager.onPackageAdded(intent);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                downloadManager.onPackageRemoved(intent);
            }
        }
    };

    private DownloadService(Context context) {
        // The manager is created and started before any receiver is registered, so a broadcast
        // arriving at once finds it ready.
        downloadManager = new AppDownloadManager(context);
        downloadManager.onCreate();

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, and without this scheme the
        // filter would match none of them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // sent by the system's download provider, another app
            context.registerReceiver(receiver, completeFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, completeFilter);
        }
    }

    /**
     * The first caller's context decides the instance, and later contexts are ignored. Keeping the
     * application context stops a registered receiver from holding an Activity alive.
     */
    public static synchronized DownloadService getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadService(context.getApplicationContext());
        }
        return instance;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String adKey = intent.getStringExtra("downloadAdKey");
        AdParams params = new AdParams();
        params.setDeeplink(intent.getStringExtra("downloadUrl"));
        params.setPackageName(intent.getStringExtra("downloadPackageName"));
        params.setAppName(intent.getStringExtra("downloadAppName"));
        params.setAdKey(adKey);
        params.setExtraData(intent.getStringExtra("click_id"));
        // With "normal" the ad data comes parcelled in the Intent's bundle. Otherwise it is looked
        // up by adKey among the ads AdRegistry holds, such as those VideoAdLoader registers.
        if (intent.getBooleanExtra("normal", false)) {
            Bundle data = intent.getBundleExtra(AppConfig.intentBundleKey);
            // The bundle must unparcel AdData with the SDK's own class loader, which can differ
            // from the one the bundle would otherwise use.
            data.setClassLoader(AdData.class.getClassLoader());
            params.fillFromAdData((AdData) data.getParcelable("addata"));
        } else {
            params.fillFromResponse(AdRegistry.findAd(adKey));
        }
        try {
            // comeFrom defaults to 0 when the extra is absent. Any failure here is logged, so the
            // host's service call still returns normally.
            downloadManager.processAd(params, intent.getIntExtra("comeFrom", 0));
        } catch (Exception e) {
            Logger.error("download ad " + adKey + " failed", e);
        }
        // This value is handed back to the host service, so the system will not restart that
        // service after killing it.
        return Service.START_NOT_STICKY;
    }
}
