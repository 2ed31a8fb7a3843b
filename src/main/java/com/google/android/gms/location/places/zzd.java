/*
 * Serialises NearbyAlertFilter as id-tagged Parcel fields and restores it. zza writes a string
 * list under id 1, an int list under 2, a list of parcelables under 3 and the version under 1000.
 * createFromParcel loops over headers up to the end position and routes each value by id into a
 * local. It then builds the filter in one constructor call.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class zzd implements Parcelable.Creator {
    static void zza(NearbyAlertFilter nearbyAlertFilter, Parcel out) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        // zzaMv is written under id 1 with zzb and read back with zzD into placeIds, so the
        // element type must stay String on both sides.
        com.google.android.gms.common.internal.safeparcel.zzb.zzb(out, 1, nearbyAlertFilter.zzaMv, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, nearbyAlertFilter.mVersionCode);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, nearbyAlertFilter.zzaMt);
        // zzaMw under id 3 is read back through UserDataType.CREATOR, so its elements come back as
        // UserDataType objects.
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 3, nearbyAlertFilter.zzaMw, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Stays null when id 3 never appears, and the constructor then receives null for this
        // list.
        ArrayList userDataTypes = null;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        ArrayList<Integer> placeTypes = null;
        int versionCode = 0;
        ArrayList<String> placeIds = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    placeIds = com.google.android.gms.common.internal.safeparcel.zza.zzD(parcel, header);
                    break;
                case 2:
                    placeTypes = com.google.android.gms.common.internal.safeparcel.zza.zzC(parcel, header);
                    break;
                case 3:
                    userDataTypes = com.google.android.gms.common.internal.safeparcel.zza.zzc(parcel, header, UserDataType.CREATOR);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Unmatched ids go to zzb with their header so the loop can reach later
                    // fields.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        if (parcel.dataPosition() == end) {
            // Arguments follow id order 1000, 1, 2, 3, which matches the constructor's parameter
            // order.
            return new NearbyAlertFilter(versionCode, placeIds, placeTypes, userDataTypes);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NearbyAlertFilter[size];
    }
}
