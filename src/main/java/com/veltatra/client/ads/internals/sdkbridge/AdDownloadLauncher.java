/*
 * Starts an ad app download in one of two ways. When a service class is configured, an Intent goes
 * to that service; otherwise DownloadService's onStartCommand is called directly in this process.
 * checkPermissionAndDownload gates startDownload on the storage write permission.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdDataConverter;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.PermissionHelper;

/**
 * 广告下载工具类，支持单独的下载任务操作
 */
public class AdDownloadLauncher {

    /**
     * Created once, on the first getInstance call, under the class lock; the launcher holds no
     * other state.
     */
    private static AdDownloadLauncher sInstance;

    private AdDownloadLauncher() {
    }

    public static AdDownloadLauncher getInstance() {
        if (sInstance == null) {
            synchronized (AdDownloadLauncher.class) {
                if (sInstance == null) {
                    sInstance = new AdDownloadLauncher();
                }
            }
        }
        return sInstance;
    }

    /**
     * 验证是否有存储权限，并开启下载任务
     *
     * @param context     上下文
     * @param packageName 下载目标包名
     * @param downAppName 下载目标应用名称
     * @param url         下载链接
     * @param ad          广告对象
     * @param click_id    广告下载点击id
     */
    public void checkPermissionAndDownload(Context context, String packageName, String downAppName, String url,
                                           MobileAdProto530.Ad ad, String click_id) {
        // A null ad stops before any permission check, because the extras need both its converted
        // data and its key.
        if (ad == null) {
            return;
        }
        // 检查存储权限
        if (PermissionHelper.getInstance().checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            startDownload(context, packageName, downAppName, url, ad, click_id);
        } else {
            // Without the permission only a request is made and no download starts, so the caller
            // has to invoke this again after the user grants it.
            PermissionHelper.getInstance().requestPermissions(context, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * 启动下载任务
     *
     * @param context     上下文
     * @param packageName 下载目标包名
     * @param downAppName 下载目标应用名称
     * @param url         下载链接
     * @param ad          广告对象
     * @param click_id    广告下载点击id
     */
    public void startDownload(Context context, String packageName, String downAppName, String url,
                              MobileAdProto530.Ad ad, String click_id) {
        // With a service class configured, the extras go to that service through startService. The
        // else branch builds exactly the same extras for the in-process path, so any new extra
        // must be added to both branches.
        if (SdkEnvironment.getInstance().serviceClass != null) {
            Intent intentService = new Intent(context, SdkEnvironment.getInstance().serviceClass);
            Bundle data = new Bundle();
            // The ad is converted to parcelable form under "addata" inside a nested Bundle stored
            // at AppConfig.intentBundleKey, while the download fields are plain top-level extras.
            data.putParcelable("addata", new AdDataConverter(ad).toAdData());
            intentService.putExtra(AppConfig.intentBundleKey, data);
            intentService.putExtra("normal", true);
            intentService.putExtra("downloadUrl", url);
            intentService.putExtra("downloadPackageName", packageName);
            intentService.putExtra("downloadAppName", downAppName);
            intentService.putExtra("downloadAdKey", ad.getAdKey());
            intentService.putExtra("comeFrom", 12);
            intentService.putExtra("click_id", click_id);
            // 启动服务
            context.startService(intentService);
        } else {
            Intent mIntent = new Intent();
            Bundle data = new Bundle();
            data.putParcelable("addata", new AdDataConverter(ad).toAdData());
            mIntent.putExtra(AppConfig.intentBundleKey, data);
            mIntent.putExtra("normal", true);
            mIntent.putExtra("downloadUrl", url);
            mIntent.putExtra("downloadPackageName", packageName);
            mIntent.putExtra("downloadAppName", downAppName);
            mIntent.putExtra("downloadAdKey", ad.getAdKey());
            mIntent.putExtra("comeFrom", 12);
            mIntent.putExtra("click_id", click_id);
            // Flags and startId are passed as 0 because this Intent never goes through the system,
            // and the return value of onStartCommand is ignored.
            DownloadService.getInstance(context).onStartCommand(mIntent, 0, 0);
        }
    }
}
