/*
 * Converts PlaceRequest to and from a Parcel. zza writes the version under id 1000, a PlaceFilter
 * under 2, two longs under 3 and 5 and an int under 4. createFromParcel starts every local at a
 * default, overwrites the ones whose ids appear, then builds the request. Id 1 is neither written
 * nor read.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzk implements Parcelable.Creator {
    static void zza(PlaceRequest placeRequest, Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, placeRequest.mVersionCode);
        // flags is forwarded so the nested PlaceFilter is written with the caller's Parcelable
        // flags.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, placeRequest.zzyn(), flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 3, placeRequest.getInterval());
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 4, placeRequest.getPriority());
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 5, placeRequest.getExpirationTime());
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int versionCode = 0;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        // These defaults survive when an id is missing; a parcel lacking id 4 yields priority 102,
        // one lacking id 3 uses PlaceRequest.zzaMQ, and one lacking id 5 gives Long.MAX_VALUE.
        int priority = 102;
        long interval = PlaceRequest.zzaMQ;
        PlaceFilter placeFilter = null;
        long expirationTime = Long.MAX_VALUE;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 2:
                    placeFilter = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, PlaceFilter.CREATOR);
                    break;
                case 3:
                    // Ids 3 and 5 are read with zzi because zza wrote them from long-valued
                    // getters.
                    interval = com.google.android.gms.common.internal.safeparcel.zza.zzi(parcel, header);
                    break;
                case 4:
                    priority = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 5:
                    expirationTime = com.google.android.gms.common.internal.safeparcel.zza.zzi(parcel, header);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Ids with no case, including 1, go to zzb with their header.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            // Arguments follow ids 1000, 2, 3, 4, 5, and the object is returned only if reading
            // ended exactly at end.
            return new PlaceRequest(versionCode, placeFilter, interval, priority, expirationTime);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlaceRequest[size];
    }
}
