package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' UserRecoverableAuthException (not served by any registry
 * here): a token needs the user's consent, given on the screen getIntent() opens.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
