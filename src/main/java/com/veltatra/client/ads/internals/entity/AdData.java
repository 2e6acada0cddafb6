/*
 * Carries an ad's tracking URL lists, one per event such as click, close, exposure, download,
 * install, uninstall and activation, plus a brand name, and moves them across Android components
 * as a Parcelable. AdDataConverter fills it from a protobuf ad, and AdParams.fillFromAdData takes
 * its download, install, activation and uninstall lists. Parcel reading and writing must follow
 * the same field order.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// 广告数据
public class AdData implements Parcelable {

    //点击上报
    public  ArrayList<String> clickTrackingUrls;
    //关闭上报
    public  ArrayList<String> closeTrackingUrls;
    //曝光上报
    public  ArrayList<String> exposureTrackingUrls;

    /**
     * AdDataConverter fills this from APP_AD_START_DOWNLOAD tracking entries.
     */
    public  ArrayList<String> startDownloadTrackingUrls;
    //下载完成后上报
    public  ArrayList<String> downloadTrackingUrls;
    //安装完成后上报
    public  ArrayList<String> installTrackingUrls;
    //开始安装
    public ArrayList<String> startInstallTrackingUrls;

    public  ArrayList<String> midDownloadTrackingUrls;

    public  ArrayList<String> uninstallTrackingUrls;

    public ArrayList<String>  activeTrackingUrls;

    public  String brandName;

    /**
     * Every list starts empty and brandName starts as an empty string, so a converter that finds
     * no matching tracking event still leaves non-null values behind.
     */
    public AdData() {
        clickTrackingUrls = new ArrayList<>();
        closeTrackingUrls = new ArrayList<>();
        exposureTrackingUrls = new ArrayList<>();
        startDownloadTrackingUrls = new ArrayList<>();
        downloadTrackingUrls = new ArrayList<>();
        installTrackingUrls = new ArrayList<>();
        startInstallTrackingUrls = new ArrayList<>();
        midDownloadTrackingUrls = new ArrayList<>();
        uninstallTrackingUrls = new ArrayList<>();
        activeTrackingUrls = new ArrayList<>();
        brandName = "";
    }

    /**
     * Reads the ten lists and then brandName in the order writeToParcel writes them; a new field
     * has to be added at the same position on both sides.
     */
    protected AdData(Parcel in) {
        clickTrackingUrls = in.createStringArrayList();
        closeTrackingUrls = in.createStringArrayList();
        exposureTrackingUrls = in.createStringArrayList();
        startDownloadTrackingUrls = in.createStringArrayList();
        downloadTrackingUrls = in.createStringArrayList();
        installTrackingUrls = in.createStringArrayList();
        startInstallTrackingUrls = in.createStringArrayList();
        midDownloadTrackingUrls = in.createStringArrayList();
        uninstallTrackingUrls = in.createStringArrayList();
        activeTrackingUrls = in.createStringArrayList();
        brandName = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(clickTrackingUrls);
        dest.writeStringList(closeTrackingUrls);
        dest.writeStringList(exposureTrackingUrls);

        dest.writeStringList(startDownloadTrackingUrls);
        dest.writeStringList(downloadTrackingUrls);
        dest.writeStringList(installTrackingUrls);
        dest.writeStringList(startInstallTrackingUrls);
        dest.writeStringList(midDownloadTrackingUrls);
        dest.writeStringList(uninstallTrackingUrls);

        dest.writeStringList(activeTrackingUrls);

        dest.writeString(brandName);

    }

    public static final Creator<AdData> CREATOR = new AdDataCreator();

}
