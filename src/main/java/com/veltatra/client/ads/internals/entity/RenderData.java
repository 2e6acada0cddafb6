/*
 * Holds what is needed to draw an ad, namely brand name, description, image and icon URLs, title,
 * a JSON string and whether the ad downloads an app, and carries it across Android components as a
 * Parcelable.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

// 广告渲染数据
public class RenderData implements Parcelable {
    // 广告主名称
    public String brandName;
    // 描述
    public String description;
    // 图片地址
    public String imageUrl;
    // 图标地址
    public String iconUrl;
    // 标题
    public String title;

    //NativeAdTracker 解析的 JSON
    public String dataJson;
    //是否下载应用
    public boolean downloadApp;

    public RenderData() {

    }

    /**
     * downloadApp travels as a byte: writeToParcel writes 1 or 0 and any non-zero byte reads back
     * as true. Field order here must match writeToParcel.
     */
    protected RenderData(Parcel in) {
        brandName = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        title = in.readString();
        dataJson = in.readString();
        downloadApp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(title);
        dest.writeString(dataJson);
        dest.writeByte((byte) (downloadApp ? 1 : 0));
    }

    public static final Creator<RenderData> CREATOR = new RenderDataCreator();
}
