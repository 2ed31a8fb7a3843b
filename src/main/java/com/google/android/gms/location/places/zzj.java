/*
 * Writes PlaceReport as four id-tagged Parcel fields and restores it. Unlike the other creators
 * here, the version code uses id 1, and the three strings use ids 2 to 4. createFromParcel reads
 * by id up to the end position and passes the values to the constructor in id order.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzj implements Parcelable.Creator {
    static void zza(PlaceReport placeReport, Parcel out) {
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        // The version is stored under id 1, not 1000, so the reader's case 1 is what recovers it.
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1, placeReport.mVersionCode);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, placeReport.getPlaceId(), false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 3, placeReport.getTag(), false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 4, placeReport.getSource(), false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Any string whose id is absent stays null, and versionCode stays 0 when id 1 is absent.
        String source = null;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        String tag = null;
        String placeId = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    // For example, a header whose low 16 bits are 1 is read as an int into
                    // versionCode, while a header whose low 16 bits are 2 goes to placeId.
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 2:
                    placeId = com.google.android.gms.common.internal.safeparcel.zza.zzp(parcel, header);
                    break;
                case 3:
                    tag = com.google.android.gms.common.internal.safeparcel.zza.zzp(parcel, header);
                    break;
                case 4:
                    source = com.google.android.gms.common.internal.safeparcel.zza.zzp(parcel, header);
                    break;
                default:
                    // Ids above 4 go to zzb with their header.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // An exact stop at end returns the report; overshooting throws.
        if (parcel.dataPosition() == end) {
            return new PlaceReport(versionCode, placeId, tag, source);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlaceReport[size];
    }
}
