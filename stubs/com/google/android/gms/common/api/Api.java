package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (not served by any registry here): names an API a
 * GoogleApiClient is built with.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Options an API may be added with. */
    public interface ApiOptions {
    }
}
