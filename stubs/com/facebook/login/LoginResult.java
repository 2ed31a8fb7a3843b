package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginResult (not served by any registry here): the token of a
 * successful login.
 */
public final class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
