/*
 * Assembles one MobadsRequest from three sources: the view config (ad id, type, size, interval,
 * debug flag, device id), the SdkEnvironment singleton (app id and SDK version), and device
 * lookups. It then serializes the request to protobuf bytes.
 */
package com.veltatra.client.ads.internals.proto;

import android.content.Context;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.CpuAbiUtils;
import com.veltatra.client.ads.internals.utils.DeviceInfo;

/**
 * Builds the protobuf ad request from the view's config, the environment and the device.
 */
public class AdProtoParser {

    private static AdProtoParser instance;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized AdProtoParser getInstance() {
        if (instance == null) {
            instance = new AdProtoParser();
        }
        return instance;
    }

    /**
     * The app id is the one set by the host, or in test mode the debug app id.
     */
    public byte[] getRequestByte(AdViewConfig config, Context context) {
        SdkEnvironment env = SdkEnvironment.getInstance();
        // Numeric fields are copied from config as they are, and every string field is passed
        // through orEmpty first.
        MobileAdProto530.MobadsRequest request = MobileAdProto530.MobadsRequest.newBuilder()
                .setAppId(orEmpty(env.appId != null ? env.appId : env.debugAppId))
                .setSdkVersion(orEmpty(env.sdkVersion))
                .setAdId(orEmpty(config.adId))
                .setAdType(config.adType)
                .setWidth(config.width)
                .setHeight(config.height)
                .setInterval(config.interval)
                .setIsDebug(config.debugMode)
                .setDeviceId(orEmpty(config.deviceId))
                .setAndroidId(orEmpty(DeviceInfo.getAndroidId(context)))
                .setImei(orEmpty(DeviceInfo.getImei(context)))
                .setUserAgent(orEmpty(DeviceInfo.getUserAgent(context)))
                .setCpuAbi(orEmpty(CpuAbiUtils.getCpuAbi()))
                .setClientIp(orEmpty(AdClickHandler.getInstance().getIp()))
                .build();
        return request.toByteArray();
    }

    /**
     * Protobuf builders throw on null strings, so a missing value such as an unavailable IMEI is
     * sent as an empty field.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
