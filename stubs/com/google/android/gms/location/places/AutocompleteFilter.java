// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter: place types to keep
// autocomplete results to, parcelled by its creator zzc.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class AutocompleteFilter implements Parcelable {
    public static final Parcelable.Creator<AutocompleteFilter> CREATOR = new zzc();

    final int mVersionCode;
    private final boolean mRestrictToPlaceTypes;
    final List<Integer> zzaMt;

    AutocompleteFilter(int versionCode, boolean restrictToPlaceTypes, List<Integer> placeTypes) {
        mVersionCode = versionCode;
        mRestrictToPlaceTypes = restrictToPlaceTypes;
        zzaMt = placeTypes;
    }

    public boolean zzyl() {
        return mRestrictToPlaceTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzc.zza(this, out);
    }
}
