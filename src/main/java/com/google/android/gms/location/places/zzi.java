/*
 * Converts PlacePhotoResult to and from a Parcel. zza writes a Status under id 1, a
 * BitmapTeleporter under id 2 and the version under 1000. createFromParcel reads these by id up to
 * the end position and passes them to the constructor. Any object whose id is absent reaches the
 * constructor as null.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;

public final class zzi implements Parcelable.Creator {
    static void zza(PlacePhotoResult placePhotoResult, Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        // flags is forwarded so the nested Status is written with the caller's Parcelable flags.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 1, placePhotoResult.getStatus(), flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, placePhotoResult.mVersionCode);
        // zzaMN under id 2 is read back through BitmapTeleporter.CREATOR, so both sides must agree
        // on that type.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, placePhotoResult.zzaMN, flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Status status = null;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        int versionCode = 0;
        // Stays null when id 2 is missing, and the constructor then receives null for the bitmap
        // holder.
        BitmapTeleporter bitmapTeleporter = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    status = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, Status.CREATOR);
                    break;
                case 2:
                    bitmapTeleporter = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, BitmapTeleporter.CREATOR);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Unmatched ids go to zzb with their header, and the loop continues.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // The result is returned only when reading stopped exactly at end.
        if (parcel.dataPosition() == end) {
            return new PlacePhotoResult(versionCode, status, bitmapTeleporter);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlacePhotoResult[size];
    }
}
