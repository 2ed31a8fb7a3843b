package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' CommonStatusCodes (not served by any registry here). Only
 * the codes the sign-in code and its stand-ins use; [push] writes the same class.
 */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int ERROR = 13;
}
