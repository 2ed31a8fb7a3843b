package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (not served by any registry here). Issues a
 * fresh token to the one local Google account (GoogleApiClient.LOCAL_ACCOUNT_NAME); any other
 * account is refused; failNextToken makes the next fetch fail. findAccount lets the platform
 * stand-in check a token as Google's server would.
 */
public final class GoogleAuthUtil {

    private static final Map<String, String> sIssued = new ConcurrentHashMap<>();
    private static volatile boolean sFailNext;

    private GoogleAuthUtil() {
    }

    /** Makes the next getToken fail with a network error (IOException). */
    public static void failNextToken() {
        sFailNext = true;
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (sFailNext) {
            sFailNext = false;
            throw new IOException("NetworkError");
        }
        // Any account but the local one is refused, where Google Play services would try to issue
        // a token for it.
        if (!GoogleApiClient.LOCAL_ACCOUNT_NAME.equals(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = "ya29." + UUID.randomUUID();
        sIssued.put(token, accountName);
        return token;
    }

    /** The account a token was issued to, or null for an unknown token. */
    public static String findAccount(String token) {
        return token == null ? null : sIssued.get(token);
    }
}
