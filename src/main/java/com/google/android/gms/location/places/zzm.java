/*
 * Writes a UserDataType into a Parcel and rebuilds it, tagging each value with a field id: 1 for
 * the string, 2 for the int, 1000 for the version code. The reader loops over headers up to the
 * recorded end, so field order does not matter and unknown ids go to zza.zzb.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zzb;

public final class zzm implements Parcelable.Creator {
	static void zza(UserDataType type, Parcel parcel) {
		int start = zzb.zzav(parcel);
		zzb.zza(parcel, 1, type.zzIx, false);
		zzb.zzc(parcel, 1000, type.mVersionCode);
		zzb.zzc(parcel, 2, type.zzaNi);
		zzb.zzI(parcel, start);
	}
	
	public final Object createFromParcel(Parcel parcel) {
		String stringValue = null;
		int versionCode = 0;
		int end = zza.zzau(parcel);
		int intValue = 0;
		while (parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// the low 16 bits of the header hold the field id
			switch (0xFFFF & header) {
				default:
					zza.zzb(parcel, header);
					break;
				case 1000:
					versionCode = zza.zzg(parcel, header);
					break;
				case 1:
					stringValue = zza.zzp(parcel, header);
					break;
				case 2:
					intValue = zza.zzg(parcel, header);
			}
			
		}
		// Reading past the recorded end fails instead of returning a partly read object.
		if (parcel.dataPosition() != end) {
			throw new zza.zza_2("Overread allowed size end=" + end, parcel);
		}
		return new UserDataType(versionCode, stringValue, intValue);
	}
	
	public final Object[] newArray(int size) {
		return new UserDataType[size];
	}
}
