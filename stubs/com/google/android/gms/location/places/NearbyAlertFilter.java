// Stand-in for Google Play services' com.google.android.gms.location.places.NearbyAlertFilter: place ids, place types
// and user data types to alert on, parcelled by its creator zzd.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class NearbyAlertFilter implements Parcelable {
    public static final Parcelable.Creator<NearbyAlertFilter> CREATOR = new zzd();

    final int mVersionCode;
    final List<String> zzaMv;
    final List<Integer> zzaMt;
    final List<UserDataType> zzaMw;

    NearbyAlertFilter(int versionCode, List<String> placeIds, List<Integer> placeTypes, List<UserDataType> userDataTypes) {
        mVersionCode = versionCode;
        zzaMv = placeIds;
        zzaMt = placeTypes;
        zzaMw = userDataTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzd.zza(this, out);
    }
}
