// Stand-in for Google Play services' com.google.android.gms.location.places.UserDataType: a named kind of user data, parcelled
// by its creator zzm.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserDataType implements Parcelable {
    public static final Parcelable.Creator<UserDataType> CREATOR = new zzm();

    final int mVersionCode;
    final String zzIx;
    final int zzaNi;

    UserDataType(int versionCode, String name, int value) {
        mVersionCode = versionCode;
        zzIx = name;
        zzaNi = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzm.zza(this, out);
    }
}
