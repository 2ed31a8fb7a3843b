package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' ConnectionResult (not served by any registry here): why a
 * GoogleApiClient connection failed, with the screen that may resolve it.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int API_UNAVAILABLE = 16;

    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * A message is made from the code here; the real ConnectionResult returns only a message
     * passed to its constructor, and null with this two-argument one.
     */
    public String getErrorMessage() {
        switch (mErrorCode) {
            case SUCCESS: return null;
            case SERVICE_MISSING: return "Google Play services is missing";
            case SIGN_IN_REQUIRED: return "Sign-in required";
            case RESOLUTION_REQUIRED: return "Resolution required";
            case API_UNAVAILABLE: return "API unavailable";
            default: return "Connection failed: " + mErrorCode;
        }
    }

    public PendingIntent getResolution() {
        return mResolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }
}
