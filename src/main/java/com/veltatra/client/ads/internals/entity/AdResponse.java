/*
 * Holds a parsed ad response: click, video, apk and deeplink URLs, package and brand names, ad
 * key, size, type, a full-screen flag and a sparse map of URL lists keyed by integer, which
 * AdParams.fillFromResponse reads. Most members are plain accessors; setVideoUrl also decides
 * video availability and setBrandName formats the stored name.
 */
package com.veltatra.client.ads.internals.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.List;

public class AdResponse {
    private String clickUrl;
    private String videoUrl;
    private String packageName;
    private String brandName;
    private String deeplink;
    private String apkUrl;
    private SparseArray<List<String>> sparseParams;
    private String adKey;
    private boolean fullScreen = false;
    /**
     * Width and height stay -1 until their setters are called.
     */
    private int width = -1;
    private int height = -1;
    private int adType;
    /**
     * Starts true and only setVideoUrl changes it, and only to false, so one rejected URL keeps
     * the video unavailable even if an accepted URL is set later.
     */
    private boolean videoAvailable = true;

    public AdResponse() {
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        // A null or empty URL marks the video unavailable, and so does any URL containing
        // AYAPPVIDEO; the URL is stored in every case.
        if(TextUtils.isEmpty(videoUrl)){
            videoAvailable = false;
        }
        if(!TextUtils.isEmpty(videoUrl) && videoUrl.contains("AYAPPVIDEO")){
            videoAvailable = false;
        }
        this.videoUrl = videoUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        // Appends an .apk suffix, so "Game" is stored as "Game.apk"; a null or empty name leaves
        // the earlier value in place.
        if (!TextUtils.isEmpty(brandName)) {
            this.brandName = String.format("%s.apk", brandName);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public SparseArray<List<String>> getSparseParams() {
        return sparseParams;
    }

    public void setSparseParams(SparseArray<List<String>> sparseParams) {
        this.sparseParams = sparseParams;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public boolean isVideoAvailable() {
        return videoAvailable;
    }
}
