package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games samples' BaseGameUtils (not served by any registry here).
 */
public final class BaseGameUtils {

    private BaseGameUtils() {
    }

    /**
     * Starts the failure's resolution screen for requestCode and returns true; with no resolution
     * (or one that cannot be sent) shows fallbackErrorMessage and returns false. The activity is
     * declared as FragmentActivity by the callers.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                activity.startIntentSenderForResult(result.getResolution().getIntentSender(), requestCode, null, 0, 0, 0);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // Returns false without reconnecting, unlike the samples' BaseGameUtils, which
                // calls client.connect() first.
                return false;
            }
        }
        new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
                .setPositiveButton(android.R.string.ok, null).show();
        return false;
    }
}
