/*
 * An HTTP request that carries SDK, app and device details for a video ad as a form-style body.
 * The setters fill the fields, and toBytes joins them as key=value pairs separated by & and ends
 * with the current time in milliseconds. apiVersion is fixed at "0" and has no setter.
 */
package com.veltatra.client.ads.internals.api;

import android.net.Uri;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpRequest;

public class VideoAdRequest extends HttpRequest {
    int sdkVersionCode;
    String videoKey;

    String sdkVersion;
    String apiVersion = "0";
    String appId;
    String imei;
    String androidId;
    String mac;
    String model;
    String appName;
    String appPackage;
    String appCode;

    public VideoAdRequest(String url, int timeout) {
        super(url, 1, timeout);
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkVersionCode(int sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    @Override
    public byte[] toBytes() {
        // Only model and appName are percent-encoded with Uri.encode; the other values are
        // appended as they are. A field that was never set appends the text null, as in
        // appid=null.
        StringBuffer buffer = new StringBuffer();
        buffer.append("sdkv=").append(sdkVersion).append("&");
        buffer.append("sdkcv=").append(sdkVersionCode).append("&");
        buffer.append("apiv=").append(apiVersion).append("&");
        buffer.append("videoKey=").append(videoKey).append("&");
        buffer.append("appid=").append(appId).append("&");
        buffer.append("imei=").append(imei).append("&");
        buffer.append("androidId=").append(androidId).append("&");
        buffer.append("mac=").append(mac).append("&");
        buffer.append("modle=").append(Uri.encode(model)).append("&");
        buffer.append("appname=").append(Uri.encode(appName)).append("&");
        buffer.append("apppkg=").append(appPackage).append("&");
        buffer.append("appcode=").append(appCode).append("&");
        // The timestamp comes last and has no trailing &, so a body ends like
        // ...&appcode=7&ts=123.
        buffer.append("ts=").append(System.currentTimeMillis());
        Logger.debug("buffer " + buffer.toString());
        // String.getBytes() without an argument encodes with the platform default charset.
        return buffer.toString().getBytes();
    }
}
