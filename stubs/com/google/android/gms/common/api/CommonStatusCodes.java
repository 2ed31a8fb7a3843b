package com.google.android.gms.common.api;

/** Stand-in for Play services' CommonStatusCodes: status codes and their names. */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
