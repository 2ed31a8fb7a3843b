/*
 * Converts PlacePhotoMetadataResult to and from a Parcel. zza writes a Status under id 1, a
 * DataHolder under id 2 and the version under 1000. createFromParcel reads them by id up to the
 * end position and passes them to the constructor. A missing Status or DataHolder reaches the
 * constructor as null.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public final class zzh implements Parcelable.Creator {
    static void zza(PlacePhotoMetadataResult placePhotoMetadataResult, Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        // flags is forwarded so Status is written with the caller's Parcelable flags.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 1, placePhotoMetadataResult.getStatus(), flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, placePhotoMetadataResult.mVersionCode);
        // zzaML under id 2 is read back on the other side through DataHolder.CREATOR.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, placePhotoMetadataResult.zzaML, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Status status = null;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        int versionCode = 0;
        DataHolder dataHolder = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    // Nested objects are rebuilt by the given CREATOR from the value that follows
                    // the header.
                    status = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, Status.CREATOR);
                    break;
                case 2:
                    dataHolder = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, DataHolder.CREATOR);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Unrecognised ids go to zzb with their header so later fields are still
                    // reached.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // Only an exact stop at end yields the result; reading past end throws.
        if (parcel.dataPosition() == end) {
            return new PlacePhotoMetadataResult(versionCode, status, dataHolder);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlacePhotoMetadataResult[size];
    }
}
