/*
 * Mints a random token for each entity|scope key, keeps it in private SharedPreferences and
 * returns it until deleteToken removes it; unlike the library, it never asks a server, and
 * getToken ignores its extras Bundle.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' InstanceID: a device-local token per sender and scope, kept until it
 * is deleted. Needs the Play services package on the device.
 */
public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        checkService(authorizedEntity);
        SharedPreferences tokens = tokens();
        String key = authorizedEntity + "|" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = "iid-" + UUID.randomUUID();
            tokens.edit().putString(key, token).apply();
        }
        return token;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        checkService(authorizedEntity);
        tokens().edit().remove(authorizedEntity + "|" + scope).apply();
    }

    private SharedPreferences tokens() {
        return context.getSharedPreferences("gms_iid_tokens", Context.MODE_PRIVATE);
    }

    private void checkService(String authorizedEntity) throws IOException {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_SENDER");
        }
    }
}
