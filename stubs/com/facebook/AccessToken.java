package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook SDK's AccessToken (not served by any registry here). The login
 * stand-in (LoginManager) signs in one local identity, LOCAL_USER_ID, and issues it a fresh token
 * that lasts 60 days. The current token lives in memory until LoginManager.logOut().
 * findUserId lets the platform stand-in check a token as Facebook's server would.
 */
public final class AccessToken {

    public static final String LOCAL_USER_ID = "100000000000001";

    private static final long KLifetimeMs = 60L * 24 * 60 * 60 * 1000;

    private static final Map<String, AccessToken> sIssued = new ConcurrentHashMap<>();

    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final long mExpiresMs;

    private AccessToken(String token, String userId, long expiresMs) {
        mToken = token;
        mUserId = userId;
        mExpiresMs = expiresMs;
    }

    /** Issues a new token for the local identity and makes it current (used by LoginManager). */
    public static AccessToken issue() {
        AccessToken t = new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID,
                System.currentTimeMillis() + KLifetimeMs);
        sIssued.put(t.mToken, t);
        sCurrent = t;
        return t;
    }

    /**
     * Holds the token in memory only; the Facebook SDK also caches the current token so that it
     * survives a restart.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /** The user a token was issued to, or null for an unknown or expired token. */
    public static String findUserId(String token) {
        AccessToken t = token == null ? null : sIssued.get(token);
        return t == null || t.isExpired() ? null : t.mUserId;
    }

    /**
     * Extends the current token's lifetime and reports it, or reports a failure when there is no
     * current token or a test asked LoginManager to fail. Answers on the main thread.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = sCurrent;
                String failure = LoginManager.takeFailure();
                if (current == null || failure != null) {
                    callback.OnTokenRefreshFailed(new FacebookException(
                            failure != null ? failure : "No current access token"));
                    return;
                }
                AccessToken refreshed = new AccessToken(current.mToken, current.mUserId,
                        System.currentTimeMillis() + KLifetimeMs);
                sIssued.put(refreshed.mToken, refreshed);
                sCurrent = refreshed;
                callback.OnTokenRefreshed(refreshed);
            }
        });
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresMs;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
