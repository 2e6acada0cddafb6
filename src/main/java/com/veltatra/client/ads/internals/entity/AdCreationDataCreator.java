/*
 * Rebuilds AdCreationData objects from a Parcel for Android's Parcelable mechanism; the untyped
 * createFromParcel and newArray forward to the typed create and createArray.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AdCreationDataCreator implements Parcelable.Creator {
    public AdCreationData create(Parcel source) {
        return new AdCreationData(source);
    }

    public AdCreationData[] createArray(int size) {
        return new AdCreationData[size];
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
