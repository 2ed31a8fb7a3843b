package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' Status (not served by any registry here): a result's status
 * code and the screen that may resolve it. Only what the sign-in code uses; [places] writes the
 * same class with its parcel fields.
 */
public final class Status implements Result {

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
}
