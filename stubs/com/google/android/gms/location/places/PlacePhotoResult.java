// Stand-in for Google Play services' com.google.android.gms.location.places.PlacePhotoResult: a status and its BitmapTeleporter,
// parcelled by its creator zzi.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;

public final class PlacePhotoResult implements Parcelable {
    public static final Parcelable.Creator<PlacePhotoResult> CREATOR = new zzi();

    final int mVersionCode;
    private final Status mStatus;
    final BitmapTeleporter zzaMN;

    PlacePhotoResult(int versionCode, Status status, BitmapTeleporter value) {
        mVersionCode = versionCode;
        mStatus = status;
        zzaMN = value;
    }

    public Status getStatus() {
        return mStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzi.zza(this, out, flags);
    }
}
