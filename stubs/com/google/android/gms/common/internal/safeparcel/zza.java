// Stand-in for Google Play services' safe-parcel reader (com.google.android.gms.common.internal.safeparcel.zza),
// written from the places creators' calls. Reads the format that zzb writes: after the header int (read by
// the caller) comes the payload's byte size, then the payload; an empty field reads as null.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class zza {
    /** Thrown when a parcel does not hold the block that was read from it. */
    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
        }
    }

    /** Reads an object block's header and size; returns the position of its end. */
    public static int zzau(Parcel parcel) {
        parcel.readInt();
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    /** Skips the field whose header was just read. */
    public static void zzb(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int zzg(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readInt();
    }

    public static boolean zzc(Parcel parcel, int header) {
        return zzg(parcel, header) != 0;
    }

    public static long zzi(Parcel parcel, int header) {
        parcel.readInt();
        return parcel.readLong();
    }

    public static String zzp(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.readString();
    }

    public static <T> T zza(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static ArrayList<Integer> zzC(Parcel parcel, int header) {
        if (parcel.readInt() == 0) {
            return null;
        }
        int count = parcel.readInt();
        ArrayList<Integer> values = new ArrayList<Integer>(count);
        for (int i = 0; i < count; i++) {
            values.add(parcel.readInt());
        }
        return values;
    }

    public static ArrayList<String> zzD(Parcel parcel, int header) {
        return parcel.readInt() == 0 ? null : parcel.createStringArrayList();
    }

    public static <T> ArrayList<T> zzc(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : parcel.createTypedArrayList(creator);
    }
}
