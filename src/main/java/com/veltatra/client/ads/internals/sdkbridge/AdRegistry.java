/*
 * Holds the loaded video ads in a static map keyed by adKey and fires each ad's tracking URLs for
 * an event code. In those URLs, macros are replaced by values. The application context from the
 * latest register call is reused by clearCache to evict the ad's cached video. startDownload hands
 * the ad's download details either to the host's service or directly to DownloadService.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.entity.AdResponse;
import com.veltatra.client.ads.internals.entity.ScreenAdConfig;
import com.veltatra.client.ads.internals.media.AdManager;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.utils.HashUtil;
import com.veltatra.client.ads.internals.utils.Logger;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已加载的视频广告（按adKey），及其按事件码的上报
 */
public class AdRegistry {

    /**
     * 广告位有效播放的上报码（reportActivate）
     */
    static final int ACTIVATE_CODE = 101001;

    /**
     * Synchronized because ads are registered, looked up and removed from different call sites; a
     * second register with the same key replaces the first ad.
     */
    private static final Map<String, AdResponse> ads = Collections.synchronizedMap(new HashMap<String, AdResponse>());
    private static Context appContext;

    static void register(Context context, AdResponse ad) {
        // The application context is stored rather than the caller's, so no activity is kept alive
        // by this static field.
        appContext = context.getApplicationContext();
        ads.put(ad.getAdKey(), ad);
    }

    public static AdResponse findAd(String adKey) {
        return ads.get(adKey);
    }

    public static int getAdCount() {
        return ads.size();
    }

    /**
     * 上报事件码对应的地址；value未使用
     */
    public static void reportProgress(String adKey, int code, int value) {
        fire(adKey, code);
    }

    public static void reportActivate(String adKey, int progress, String slotId, String deviceId) {
        // A null slotId or deviceId becomes the text "null" in the URL, because fire passes each
        // value through String.valueOf.
        fire(adKey, ACTIVATE_CODE, "${SLOT_ID}", slotId, "${DEVICE_ID}", deviceId);
    }

    /**
     * 点击上报，type即事件码；xy为按下与抬起坐标
     */
    public static void reportTouch(String adKey, int type, ScreenAdConfig xy) {
        // The coordinates are inserted as decimal text, for example a downX of 120 replaces
        // "${DOWN_X}" with "120".
        fire(adKey, type, "${DOWN_X}", String.valueOf(xy.downX), "${DOWN_Y}", String.valueOf(xy.downY),
                "${UP_X}", String.valueOf(xy.upX), "${UP_Y}", String.valueOf(xy.upY));
    }

    /**
     * 移除广告及其视频缓存；调用方都传false，其含义未知
     */
    public static void clearCache(boolean flag, String adKey) {
        AdResponse ad = ads.remove(adKey);
        // The video is evicted only when the ad was registered and register has already set the
        // context.
        if (ad != null && appContext != null) {
            AdManager.getInstance(appContext).getUrlRewriter().evict(ad.getVideoUrl());
        }
    }

    /**
     * 与BallLayout相同的下载参数，来源comeFrom由调用方给出
     */
    public static void startDownload(Context context, String adKey, int comeFrom) {
        AdResponse ad = findAd(adKey);
        String downloadUrl = ad.getDeeplink();
        // A missing brand name is replaced by a digest of the download URL; on a digest failure it
        // stays null and is sent as such.
        if (ad.getBrandName() == null) {
            try {
                ad.setBrandName(HashUtil.digest(downloadUrl));
            } catch (NoSuchAlgorithmException e) {
                Logger.debug(e.getMessage());
            }
        }
        Class serviceClass = SdkEnvironment.getInstance().serviceClass;
        // Without a host service class, the Intent has no target and serves only to carry the
        // extras.
        Intent intent = serviceClass != null ? new Intent(context, serviceClass) : new Intent();
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("downloadPackageName", ad.getPackageName());
        intent.putExtra("downloadAppName", ad.getBrandName());
        intent.putExtra("downloadAdKey", adKey);
        intent.putExtra("comeFrom", comeFrom);
        if (serviceClass != null) {
            // The host's service passes this Intent on to DownloadService through factory id 9.
            context.startService(intent);
        } else {
            // With no service declared, DownloadService is driven directly, with flags 0 and
            // startId 0.
            DownloadService.getInstance(context).onStartCommand(intent, 0, 0);
        }
    }

    /**
     * 请求广告该事件码的每个地址，macros为成对的宏与取值
     */
    private static void fire(String adKey, int code, String... macros) {
        AdResponse ad = findAd(adKey);
        // Unknown ads, and ads without event URLs, report nothing.
        if (ad == null || ad.getSparseParams() == null) {
            return;
        }
        List<String> urls = ad.getSparseParams().get(code);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Pairs are applied in order; i + 1 < length skips an unpaired trailing macro. For
            // example, ("${SLOT_ID}", "s1") turns "slot=${SLOT_ID}" into "slot=s1".
            for (int i = 0; i + 1 < macros.length; i += 2) {
                url = url.replace(macros[i], String.valueOf(macros[i + 1]));
            }
            // Each URL is requested through a new AdRequester, and empty entries are skipped
            // above.
            new AdRequester().loadUrl(url);
        }
    }
}
