package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (not served by any registry here). connect()
 * answers on the main thread: with Play services on the device (GoogleApiAvailability) it signs in
 * the one local Google account, LOCAL_ACCOUNT_NAME; without them it fails with SERVICE_MISSING and
 * a resolution (the Play services install page). A test makes the next connection fail with a code
 * of its choice through failNextConnection (SIGN_IN_REQUIRED and RESOLUTION_REQUIRED come with a
 * resolution screen; the resolution's result is delivered by the test).
 */
public class GoogleApiClient {

    public static final String LOCAL_ACCOUNT_NAME = "local.player@example.com";

    /** Action of the resolution screens; the extra "errorCode" names what they resolve. */
    public static final String ACTION_RESOLVE = "com.google.android.gms.common.api.RESOLVE";

    private static int sFailNext = ConnectionResult.SUCCESS;

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private Activity mAutoManager;
    private int mState; // 0 disconnected, 1 connecting, 2 connected
    private int mAttempt;
    private String mAccountName;

    private GoogleApiClient(Builder b) {
        mContext = b.mContext;
        mCallbacks = b.mCallbacks;
        mFailedListeners = b.mFailedListeners;
        mAutoManager = b.mAutoManager;
    }

    public static synchronized void failNextConnection(int errorCode) {
        sFailNext = errorCode;
    }

    private static synchronized int takeFailure() {
        int code = sFailNext;
        sFailNext = ConnectionResult.SUCCESS;
        return code;
    }

    public Context getContext() {
        return mContext;
    }

    /** The signed-in account, or null when not connected or the default account was cleared. */
    public String getAccountName() {
        return mState == 2 ? mAccountName : null;
    }

    public void clearAccount() {
        mAccountName = null;
    }

    public void connect() {
        if (mState != 0) {
            return;
        }
        mState = 1;
        final int attempt = ++mAttempt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mState != 1 || attempt != mAttempt) {
                    return;
                }
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
                if (code == ConnectionResult.SUCCESS) {
                    code = takeFailure();
                }
                if (code == ConnectionResult.SUCCESS) {
                    mState = 2;
                    mAccountName = LOCAL_ACCOUNT_NAME;
                    for (ConnectionCallbacks c : new ArrayList<>(mCallbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    mState = 0;
                    ConnectionResult result = new ConnectionResult(code, resolutionFor(code));
                    for (OnConnectionFailedListener l : new ArrayList<>(mFailedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    private PendingIntent resolutionFor(int code) {
        if (code != ConnectionResult.SERVICE_MISSING && code != ConnectionResult.SIGN_IN_REQUIRED
                && code != ConnectionResult.RESOLUTION_REQUIRED) {
            return null;
        }
        Intent intent = new Intent(ACTION_RESOLVE).putExtra("errorCode", code);
        return PendingIntent.getActivity(mContext, code, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void disconnect() {
        mState = 0;
        mAttempt++;
    }

    public boolean isConnected() {
        return mState == 2;
    }

    public boolean isConnecting() {
        return mState == 1;
    }

    public void stopAutoManage(Activity activity) {
        if (mAutoManager == activity) {
            mAutoManager = null;
            disconnect();
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private Activity mAutoManager;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            this(context);
            addConnectionCallbacks(callbacks);
            addOnConnectionFailedListener(listener);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /** Ties the client to the activity (declared as FragmentActivity by Play services). */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            // Only kept for stopAutoManage; unlike Play services, nothing connects or disconnects
            // with the activity.
            mAutoManager = activity;
            return addOnConnectionFailedListener(listener);
        }

        /**
         * The API is dropped, and build() succeeds with none added, where Play services throws.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Api.ApiOptions options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
