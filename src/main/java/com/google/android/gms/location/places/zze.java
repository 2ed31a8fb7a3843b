/*
 * Maps NearbyAlertRequest to seven id-tagged Parcel fields and back. zza writes ints under ids 1,
 * 2, 6 and 1000, a PlaceFilter under 3, a NearbyAlertFilter under 4 and a boolean under 5.
 * createFromParcel reads them by id into locals, using each nested type's CREATOR, and makes one
 * constructor call. If an id is absent, its local keeps its starting value.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class zze implements Parcelable.Creator {
    static void zza(NearbyAlertRequest nearbyAlertRequest, Parcel out, int flags) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        // Ids 1 and 2 come from zzyj() and zzym() and are read back into primaryValue and
        // secondaryValue, so those accessor-to-local pairings must stay in step.
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1, nearbyAlertRequest.zzyj());
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, nearbyAlertRequest.getVersionCode());
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 2, nearbyAlertRequest.zzym());
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 3, NearbyAlertRequest.zzyn(), flags, false);
        // flags is forwarded so both nested filters are written with the caller's Parcelable
        // flags.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 4, nearbyAlertRequest.zzyo(), flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 5, nearbyAlertRequest.zzyp());
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 6, nearbyAlertRequest.zzyq());
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        NearbyAlertFilter nearbyAlertFilter = null;
        boolean flag = false;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        int versionCode = 0;
        PlaceFilter placeFilter = null;
        int extraValue = 0;
        int primaryValue = 0;
        // secondaryValue starts at -1, while primaryValue and extraValue start at 0; a parcel
        // missing id 2 therefore passes -1 as the constructor's third argument.
        int secondaryValue = -1;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    primaryValue = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 2:
                    secondaryValue = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 3:
                    placeFilter = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, PlaceFilter.CREATOR);
                    break;
                case 4:
                    // Nested filters are rebuilt by their own CREATOR objects, which read their
                    // own fields within this header's value.
                    nearbyAlertFilter = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, NearbyAlertFilter.CREATOR);
                    break;
                case 5:
                    flag = com.google.android.gms.common.internal.safeparcel.zza.zzc(parcel, header);
                    break;
                case 6:
                    extraValue = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Ids other than 1 to 6 and 1000 go to zzb with their header.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // A position that stops exactly at end returns the request; anything past end throws
        // instead.
        if (parcel.dataPosition() == end) {
            // Arguments run version, id 1, id 2, id 3, id 4, id 5, id 6; mapping a case to the
            // wrong local here would put a value in the wrong parameter with no error.
            return new NearbyAlertRequest(versionCode, primaryValue, secondaryValue, placeFilter, nearbyAlertFilter, flag, extraValue);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NearbyAlertRequest[size];
    }
}
