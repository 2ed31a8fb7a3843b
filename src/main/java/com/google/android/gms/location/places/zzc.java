/*
 * Writes AutocompleteFilter to a Parcel and rebuilds it. zza writes a boolean, the version code
 * and a list of place types under their ids. createFromParcel walks header and value pairs up to
 * the end position, assigns each value by id, and passes the three values to the constructor.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable creator for AutocompleteFilter; ids 1, 2 and 1000 must stay in step between
 * zza and createFromParcel.
 */
public final class zzc implements Parcelable.Creator {
    static void zza(AutocompleteFilter autocompleteFilter, Parcel out) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        // The boolean comes from zzyl() when writing and lands in restrictToPlaceTypes when
        // reading, so both must refer to the same flag.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 1, autocompleteFilter.zzyl());
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, autocompleteFilter.mVersionCode);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, autocompleteFilter.zzaMt);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        ArrayList<Integer> placeTypes = null;
        // Without id 1 the flag stays false, and without id 2 placeTypes stays null; the
        // constructor receives these defaults unchanged.
        boolean restrictToPlaceTypes = false;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    // The header is passed along with the parcel so the typed reader can use it
                    // for the value that follows.
                    restrictToPlaceTypes = com.google.android.gms.common.internal.safeparcel.zza.zzc(parcel, header);
                    break;
                case 2:
                    placeTypes = com.google.android.gms.common.internal.safeparcel.zza.zzC(parcel, header);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Any id other than 1, 2 or 1000 goes to zzb with its header, and the loop
                    // carries on.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // Success needs the position to equal end exactly; overshooting raises the exception,
        // whose message includes the end value.
        if (parcel.dataPosition() == end) {
            return new AutocompleteFilter(versionCode, restrictToPlaceTypes, placeTypes);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AutocompleteFilter[size];
    }
}
