/*
 * Converts AddPlaceRequest objects to and from a Parcel using id-tagged fields. zza writes each
 * field under a numeric id, between the zzav call that opens the block and the zzI call that
 * closes it. createFromParcel reads header and value pairs until it reaches the end position,
 * keeps each value in a local chosen by its id, then makes one constructor call. The reader
 * matches fields by id, not by their order, so ids 1 to 6 and 1000 must name the same field on
 * both sides.
 */
package com.google.android.gms.location.places;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class zzb implements Parcelable.Creator {
    /**
     * The version code goes under id 1000 even though it is written second; since the reader
     * dispatches on id, renumbering any field here needs the same change in the switch below.
     */
    static void zza(AddPlaceRequest addPlaceRequest, Parcel out, int flags) {
        // start is handed back to zzI once all fields are written, so every field write for this
        // object sits between that pair of calls.
        int start = com.google.android.gms.common.internal.safeparcel.zzb.zzav(out);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 1, addPlaceRequest.getName(), false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(out, 1000, addPlaceRequest.mVersionCode);
        // flags is passed on so the nested LatLng and Uri objects are written with the caller's
        // Parcelable flags.
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 2, addPlaceRequest.getLatLng(), flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 3, addPlaceRequest.getAddress(), false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 4, addPlaceRequest.getPlaceTypes());
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 5, addPlaceRequest.getPhoneNumber(), false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(out, 6, addPlaceRequest.getWebsiteUri(), flags, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzI(out, start);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        Uri websiteUri = null;
        // end is the limit from zzau; the loop below reads headers only while the parcel position
        // is before it.
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzau(parcel);
        ArrayList<Integer> placeTypes = null;
        String phoneNumber = null;
        String address = null;
        LatLng latLng = null;
        // Fields whose id never appears keep these null or zero values and reach the constructor
        // that way; for example, a parcel without id 5 gives a null phone number.
        String name = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header hold the field id
            switch (65535 & header) {
                case 1:
                    // For example, a header whose low 16 bits are 1 is read as a String into name,
                    // and 3 fills address by the same path.
                    name = com.google.android.gms.common.internal.safeparcel.zza.zzp(parcel, header);
                    break;
                case 2:
                    latLng = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    address = com.google.android.gms.common.internal.safeparcel.zza.zzp(parcel, header);
                    break;
                case 4:
                    placeTypes = com.google.android.gms.common.internal.safeparcel.zza.zzC(parcel, header);
                    break;
                case 5:
                    phoneNumber = com.google.android.gms.common.internal.safeparcel.zza.zzp(parcel, header);
                    break;
                case 6:
                    websiteUri = com.google.android.gms.common.internal.safeparcel.zza.zza(parcel, header, Uri.CREATOR);
                    break;
                case 1000:
                    versionCode = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                default:
                    // Ids with no case here go to zzb along with their header, so the loop
                    // continues to the next header.
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // Only landing exactly on end returns an object; a position past end means a field was
        // read beyond the block, and the exception below reports end.
        if (parcel.dataPosition() == end) {
            return new AddPlaceRequest(versionCode, name, latLng, address, placeTypes, phoneNumber, websiteUri);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza_2("Overread allowed size end=" + end, parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AddPlaceRequest[size];
    }
}
