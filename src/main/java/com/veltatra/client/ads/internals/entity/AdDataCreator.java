/*
 * Rebuilds AdData objects from a Parcel for Android's Parcelable mechanism, with the untyped
 * createFromParcel and newArray forwarding to the typed create and createArray.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AdDataCreator implements Parcelable.Creator {
    public AdData create(Parcel source) {
        return new AdData(source);
    }

    public AdData[] createArray(int size) {
        return new AdData[size];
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
