package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' GoogleCloudMessaging: a device-local token per sender, kept while
 * the app is registered, and the message type of a received GCM intent. Registration needs the
 * Play services package on the device.
 */
public class GoogleCloudMessaging {

    /** Type of a plain downstream message; an intent without "message_type" is one. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) throws IOException {
        // Runs on any thread here; Play services throw IOException MAIN_THREAD on the main thread.
        checkService();
        if (TextUtils.isEmpty(senderId)) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences tokens = tokens();
        String token = tokens.getString(senderId, null);
        if (token == null) {
            token = "gcm-" + UUID.randomUUID();
            tokens.edit().putString(senderId, token).apply();
        }
        return token;
    }

    public void unregister() throws IOException {
        checkService();
        tokens().edit().clear().apply();
    }

    /** Null for an intent that is not a received GCM message. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    private SharedPreferences tokens() {
        return context.getSharedPreferences("gms_gcm_tokens", Context.MODE_PRIVATE);
    }

    private void checkService() throws IOException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }
}
