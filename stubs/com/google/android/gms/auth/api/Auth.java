package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' Auth (not served by any registry here): the Smart Lock
 * credentials API.
 */
public final class Auth {

    public static final Api CREDENTIALS_API = new Api("Auth.CREDENTIALS_API");

    public static final CredentialsApi CredentialsApi = new CredentialsApi();

    private Auth() {
    }
}
