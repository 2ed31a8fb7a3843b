// Stand-in for Google Play services' safe-parcel writer (com.google.android.gms.common.internal.safeparcel.zzb),
// written from the places creators' calls. Format (shared with zza, the reader): every field is a header int
// holding the field id, an int with the payload's byte size, then the payload. An object block is the same
// with id 0xFFFF: zzav opens it, zzI fills in its size.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class zzb {
    private static int begin(Parcel out, int id) {
        out.writeInt(id);
        out.writeInt(0);
        return out.dataPosition();
    }

    /** Opens an object block; returns the position that zzI closes it from. */
    public static int zzav(Parcel out) {
        return begin(out, 0xFFFF);
    }

    /** Closes a block or field opened at start: writes its size and leaves the position at its end. */
    public static void zzI(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    // A null value writes nothing unless writeNull is set; then an empty field, which reads back as null.
    private static boolean absent(Parcel out, int id, Object value, boolean writeNull) {
        if (value == null && writeNull) {
            zzI(out, begin(out, id));
        }
        return value == null;
    }

    public static void zzc(Parcel out, int id, int value) {
        int start = begin(out, id);
        out.writeInt(value);
        zzI(out, start);
    }

    public static void zza(Parcel out, int id, boolean value) {
        zzc(out, id, value ? 1 : 0);
    }

    public static void zza(Parcel out, int id, long value) {
        int start = begin(out, id);
        out.writeLong(value);
        zzI(out, start);
    }

    public static void zza(Parcel out, int id, String value, boolean writeNull) {
        if (absent(out, id, value, writeNull)) {
            return;
        }
        int start = begin(out, id);
        out.writeString(value);
        zzI(out, start);
    }

    public static void zza(Parcel out, int id, Parcelable value, int flags, boolean writeNull) {
        if (absent(out, id, value, writeNull)) {
            return;
        }
        int start = begin(out, id);
        value.writeToParcel(out, flags);
        zzI(out, start);
    }

    public static void zza(Parcel out, int id, List<Integer> values) {
        if (absent(out, id, values, false)) {
            return;
        }
        int start = begin(out, id);
        out.writeInt(values.size());
        for (Integer value : values) {
            out.writeInt(value);
        }
        zzI(out, start);
    }

    public static void zzb(Parcel out, int id, List<String> values, boolean writeNull) {
        if (absent(out, id, values, writeNull)) {
            return;
        }
        int start = begin(out, id);
        out.writeStringList(values);
        zzI(out, start);
    }

    public static <T extends Parcelable> void zzc(Parcel out, int id, List<T> values, boolean writeNull) {
        if (absent(out, id, values, writeNull)) {
            return;
        }
        int start = begin(out, id);
        out.writeTypedList(values);
        zzI(out, start);
    }
}
