// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceFilter: place types, place ids and user
// data types to filter places by, parcelled by its creator zzg.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class PlaceFilter implements Parcelable {
    public static final Parcelable.Creator<PlaceFilter> CREATOR = new zzg();

    final int mVersionCode;
    final List<Integer> zzaMt;
    final boolean zzaMH;
    final List<String> zzaMv;
    final List<UserDataType> zzaMw;

    PlaceFilter(int versionCode, List<Integer> placeTypes, boolean restrictToPlaceTypes, List<String> placeIds, List<UserDataType> userDataTypes) {
        mVersionCode = versionCode;
        zzaMt = placeTypes;
        zzaMH = restrictToPlaceTypes;
        zzaMv = placeIds;
        zzaMw = userDataTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzg.zza(this, out);
    }
}
