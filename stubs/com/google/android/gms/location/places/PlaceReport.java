// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceReport: a report that the device is at
// a place, parcelled by its creator zzj.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class PlaceReport implements Parcelable {
    public static final Parcelable.Creator<PlaceReport> CREATOR = new zzj();

    final int mVersionCode;
    private final String mPlaceId;
    private final String mTag;
    private final String mSource;

    PlaceReport(int versionCode, String placeId, String tag, String source) {
        mVersionCode = versionCode;
        mPlaceId = placeId;
        mTag = tag;
        mSource = source;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getTag() {
        return mTag;
    }

    public String getSource() {
        return mSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzj.zza(this, out);
    }
}
