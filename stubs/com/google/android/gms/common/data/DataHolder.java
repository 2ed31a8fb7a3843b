// Stand-in for Google Play services' com.google.android.gms.common.data.DataHolder: rows of values and a
// status code, parcelled as they are.
package com.google.android.gms.common.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public final class DataHolder implements Parcelable {
    public static final Parcelable.Creator<DataHolder> CREATOR = new Parcelable.Creator<DataHolder>() {
        @Override
        public DataHolder createFromParcel(Parcel in) {
            return new DataHolder(in.createTypedArray(ContentValues.CREATOR), in.readInt());
        }

        @Override
        public DataHolder[] newArray(int size) {
            return new DataHolder[size];
        }
    };

    /**
     * Unlike the library's DataHolder, which holds column names, cursor windows and a metadata
     * bundle, this one keeps only ContentValues rows and a status code.
     */
    private final ContentValues[] mRows;
    private final int mStatusCode;

    public DataHolder(ContentValues[] rows, int statusCode) {
        mRows = rows;
        mStatusCode = statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(mRows, flags);
        out.writeInt(mStatusCode);
    }
}
