// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceRequest: a request for places matching
// a filter, parcelled by its creator zzk.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlaceRequest implements Parcelable {
    public static final Parcelable.Creator<PlaceRequest> CREATOR = new zzk();

    /** The interval (ms) that zzk reads back when a parcel carries none: one hour. */
    static final long zzaMQ = 60 * 60 * 1000L;

    final int mVersionCode;
    private final PlaceFilter mPlaceFilter;
    private final long mInterval;
    private final int mPriority;
    private final long mExpirationTime;

    PlaceRequest(int versionCode, PlaceFilter placeFilter, long interval, int priority, long expirationTime) {
        mVersionCode = versionCode;
        mPlaceFilter = placeFilter;
        mInterval = interval;
        mPriority = priority;
        mExpirationTime = expirationTime;
    }

    public PlaceFilter zzyn() {
        return mPlaceFilter;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getExpirationTime() {
        return mExpirationTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzk.zza(this, out, flags);
    }
}
