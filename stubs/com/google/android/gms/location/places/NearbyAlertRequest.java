// Stand-in for Google Play services' com.google.android.gms.location.places.NearbyAlertRequest: a request for alerts near
// places, parcelled by its creator zze.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class NearbyAlertRequest implements Parcelable {
    public static final Parcelable.Creator<NearbyAlertRequest> CREATOR = new zze();

    private final int mVersionCode;
    private final int mPrimaryValue;
    private final int mSecondaryValue;
    private final PlaceFilter mPlaceFilter;
    private final NearbyAlertFilter mNearbyAlertFilter;
    private final boolean mFlag;
    private final int mExtraValue;

    NearbyAlertRequest(int versionCode, int primaryValue, int secondaryValue, PlaceFilter placeFilter, NearbyAlertFilter nearbyAlertFilter, boolean flag, int extraValue) {
        mVersionCode = versionCode;
        mPrimaryValue = primaryValue;
        mSecondaryValue = secondaryValue;
        mPlaceFilter = placeFilter;
        mNearbyAlertFilter = nearbyAlertFilter;
        mFlag = flag;
        mExtraValue = extraValue;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public int zzyj() {
        return mPrimaryValue;
    }

    public int zzym() {
        return mSecondaryValue;
    }

    // Static, as zze calls it: no request's own filter is reachable here, so there is none (field 3 absent).
    public static PlaceFilter zzyn() {
        return null;
    }

    public NearbyAlertFilter zzyo() {
        return mNearbyAlertFilter;
    }

    public boolean zzyp() {
        return mFlag;
    }

    public int zzyq() {
        return mExtraValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zze.zza(this, out, flags);
    }
}
