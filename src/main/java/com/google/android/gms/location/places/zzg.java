/*
 * Writes PlaceFilter to a Parcel and reads it back. zza writes an int list under id 1, a boolean
 * under 3, a list of parcelables under 4, a string list under 6 and the version under 1000.
 * createFromParcel walks headers up to the end position and fills locals by id before one
 * constructor call. The ids are not contiguous, and nothing here writes 2 or 5.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class zzg implements Parcelable.Creator {
    static void zza(PlaceFilter placeFilter, Parcel out) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 1, placeFilter.zzaMt);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, placeFilter.mVersionCode);
        // zzaMH under id 3 is the boolean that the reader stores as restrictToPlaceTypes.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 3, placeFilter.zzaMH);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 4, placeFilter.zzaMw, false);
        // zzaMv under id 6 is written with zzb and read with zzD into placeIds.
        com.google.android.gms.common.internal.safeparcel.zzb.zzb(out, 6, placeFilter.zzaMv, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        ArrayList<String> placeIds = null;
        boolean restrictToPlaceTypes = false;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        // Stays null if id 4 is absent; its elements come from UserDataType.CREATOR.
        ArrayList userDataTypes = null;
        int versionCode = 0;
        ArrayList<Integer> placeTypes = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    placeTypes = com.google.android.gms.common.internal.safeparcel.zza.zzC(parcel, header);
                    break;
                case 3:
                    restrictToPlaceTypes = com.google.android.gms.common.internal.safeparcel.zza.zzc(parcel, header);
                    break;
                case 4:
                    userDataTypes = com.google.android.gms.common.internal.safeparcel.zza.zzc(parcel, header, UserDataType.CREATOR);
                    break;
                case 6:
                    placeIds = com.google.android.gms.common.internal.safeparcel.zza.zzD(parcel, header);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Because ids 2 and 5 have no case, a parcel carrying them sends them here to
                    // zzb along with their header.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            // Constructor order is version, id 1, id 3, id 6, id 4, so the fourth and fifth
            // arguments do not follow id order.
            return new PlaceFilter(versionCode, placeTypes, restrictToPlaceTypes, placeIds, userDataTypes);
        }
        // Reached only when reading ended beyond end; the message carries the end value.
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlaceFilter[size];
    }
}
