package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' Status (not served by any registry here): a result's status
 * code and the screen that may resolve it, parcelled as one int. Only what the places creators and
 * the sign-in code use.
 */
public final class Status implements Result, Parcelable {
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    private final int mStatusCode;
    private final PendingIntent mResolution;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == CommonStatusCodes.SUCCESS;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null) {
            throw new IntentSender.SendIntentException("No resolution for status " + mStatusCode);
        }
        activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the code is parcelled, so the resolution is lost; Play services parcel it too.
        out.writeInt(mStatusCode);
    }
}
