package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' CommonStatusCodes (not served by any registry here): the
 * status codes the sign-in and push code use, and their names.
 */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int ERROR = 13;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            case ERROR:
                return "ERROR";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
