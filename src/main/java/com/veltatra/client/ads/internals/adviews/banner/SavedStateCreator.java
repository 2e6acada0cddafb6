/*
 * Parcelable creator for CirclePageIndicator.SavedState: the framework calls createFromParcel to
 * rebuild one saved state from a parcel, and newArray to allocate typed arrays of it.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CirclePageIndicator.SavedState from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<CirclePageIndicator.SavedState> {

    @Override
    public CirclePageIndicator.SavedState createFromParcel(Parcel in) {
        return new CirclePageIndicator.SavedState(in);
    }

    @Override
    public CirclePageIndicator.SavedState[] newArray(int size) {
        return new CirclePageIndicator.SavedState[size];
    }
}
