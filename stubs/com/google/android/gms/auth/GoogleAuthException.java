package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' GoogleAuthException (not served by any registry here): a
 * token could not be issued.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
