// Stand-in for Google Play services' com.google.android.gms.location.places.PlacePhotoMetadataResult: a status and its DataHolder,
// parcelled by its creator zzh.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public final class PlacePhotoMetadataResult implements Parcelable {
    public static final Parcelable.Creator<PlacePhotoMetadataResult> CREATOR = new zzh();

    final int mVersionCode;
    private final Status mStatus;
    final DataHolder zzaML;

    PlacePhotoMetadataResult(int versionCode, Status status, DataHolder value) {
        mVersionCode = versionCode;
        mStatus = status;
        zzaML = value;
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
        zzh.zza(this, out, flags);
    }
}
