/*
 * Rebuilds RenderData objects from a Parcel for Android's Parcelable mechanism; createFromParcel
 * and newArray forward to the typed create and createArray.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class RenderDataCreator implements Parcelable.Creator {
    public RenderData create(Parcel source) {
        return new RenderData(source);
    }

    public RenderData[] createArray(int size) {
        return new RenderData[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return create(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
