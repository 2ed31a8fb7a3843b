// Stand-in for Google Play services' com.google.android.gms.common.data.BitmapTeleporter: carries a
// bitmap through a parcel (here the bitmap's own parcel form).
package com.google.android.gms.common.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class BitmapTeleporter implements Parcelable {
    public static final Parcelable.Creator<BitmapTeleporter> CREATOR = new Parcelable.Creator<BitmapTeleporter>() {
        @Override
        public BitmapTeleporter createFromParcel(Parcel in) {
            return new BitmapTeleporter(Bitmap.CREATOR.createFromParcel(in));
        }

        @Override
        public BitmapTeleporter[] newArray(int size) {
            return new BitmapTeleporter[size];
        }
    };

    private final Bitmap mBitmap;

    public BitmapTeleporter(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The library hands large bitmaps over through a file descriptor; this stub writes the
        // whole bitmap into the parcel itself.
        mBitmap.writeToParcel(out, flags);
    }
}
