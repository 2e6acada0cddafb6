/*
 * Holds one ad creative's click and exposure URL lists, render data, media width and height, app
 * size, package name and summary, and carries them between Android components as a Parcelable. The
 * Parcel-reading constructor and writeToParcel must keep the same field order, and CREATOR hands
 * rebuilding to AdCreationDataCreator.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// 广告创意数据
public class AdCreationData implements Parcelable {
    // 点击链接集合
    public List<String> clickUrls;

    // 展现链接集合
    public List<String> exposureUrls;

    //渲染数据对象
    public RenderData renderData;

    //视频和图片的宽高
    public int width;
    public int height;

    // 应用大小
    public long appSize;

    //包名
    public String packageName;
    //摘要
    public String summary;

    /**
     * Both URL lists start empty rather than null, so callers can add to them at once; renderData,
     * packageName and summary stay null.
     */
    public AdCreationData() {
        clickUrls = new ArrayList<>();
        exposureUrls = new ArrayList<>();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * misreads every field after the change.
     */
    protected AdCreationData(Parcel in) {
        clickUrls = in.createStringArrayList();
        exposureUrls = in.createStringArrayList();
        renderData = in.readParcelable(RenderData.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        appSize = in.readLong();
        packageName = in.readString();
        summary = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(clickUrls);
        dest.writeStringList(exposureUrls);
        dest.writeParcelable(renderData, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(appSize);
        dest.writeString(packageName);
        dest.writeString(summary);
    }


    public static final Creator<AdCreationData> CREATOR = new AdCreationDataCreator();

}
