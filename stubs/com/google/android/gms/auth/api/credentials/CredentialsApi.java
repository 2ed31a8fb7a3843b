/*
 * This is a final class here, whereas the real CredentialsApi is an interface that
 * Auth.CredentialsApi implements.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' Smart Lock CredentialsApi (not served by any registry here).
 * Credentials are kept on the device, in the app's preferences, by id. A request reads the one
 * saved credential; with several it needs a resolution (a chooser screen whose intent carries
 * them under "credentials"; the choice comes back as an activity result under
 * Credential.EXTRA_KEY); with none it fails with SIGN_IN_REQUIRED. Calls on an unconnected client
 * fail with ERROR. Answers reach their callbacks on the main thread.
 */
public final class CredentialsApi {

    public static final String ACTION_CHOOSE = "com.google.android.gms.auth.api.credentials.CHOOSE";

    private static final String KPrefs = "com.google.android.gms.auth.api.credentials";

    /**
     * Only the password flag of the request is read, since this CredentialRequest has no account
     * types; the real request can also name account types to match.
     */
    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.ERROR), null));
        }
        ArrayList<Credential> saved = new ArrayList<>();
        if (request.isPasswordLoginSupported()) {
            for (Object json : prefs(client).getAll().values()) {
                saved.add(fromJson((String) json));
            }
        }
        Status status;
        if (saved.size() == 1) {
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SUCCESS), saved.get(0)));
        } else if (saved.isEmpty()) {
            status = new Status(CommonStatusCodes.SIGN_IN_REQUIRED);
        } else {
            Intent chooser = new Intent(ACTION_CHOOSE).putParcelableArrayListExtra("credentials", saved);
            status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, PendingIntent.getActivity(
                    client.getContext(), 0, chooser, PendingIntent.FLAG_IMMUTABLE));
        }
        return new PendingResult<>(new CredentialRequestResult(status, null));
    }

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(CommonStatusCodes.ERROR));
        }
        // The credential is stored at once and SUCCESS is returned; the real Smart Lock save can
        // instead answer RESOLUTION_REQUIRED so the user confirms the save.
        prefs(client).edit().putString(credential.getId(), toJson(credential)).apply();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
        SharedPreferences prefs = prefs(client);
        if (!client.isConnected() || !prefs.contains(credential.getId())) {
            return new PendingResult<>(new Status(CommonStatusCodes.ERROR));
        }
        prefs.edit().remove(credential.getId()).apply();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(KPrefs, Context.MODE_PRIVATE);
    }

    private static String toJson(Credential c) {
        try {
            return new JSONObject().put("id", c.getId()).put("name", c.getName())
                    .put("password", c.getPassword()).put("accountType", c.getAccountType())
                    .put("picture", c.getProfilePictureUri() == null ? null : c.getProfilePictureUri().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Credential fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Credential.Builder b = new Credential.Builder(o.getString("id"))
                    .setName(o.optString("name", null)).setPassword(o.optString("password", null))
                    .setAccountType(o.optString("accountType", null));
            if (o.has("picture")) {
                b.setProfilePictureUri(Uri.parse(o.getString("picture")));
            }
            return b.build();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
