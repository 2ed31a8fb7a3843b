package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (not served by any registry here): keeps the
 * application context it is initialised with. No network. Members: sdkInitialize (app events, login) and
 * isInitialized (login).
 */
public final class FacebookSdk {

    private static Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }
}
