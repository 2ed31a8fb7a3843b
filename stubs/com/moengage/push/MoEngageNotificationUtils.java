package com.moengage.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the push library's MoEngageNotificationUtils. A push from the library's platform
 * carries "push_from" = "moengage"; its tracking extras are that marker and the "gcm_" and "MOE_"
 * keys.
 */
public final class MoEngageNotificationUtils {

    static final String KEY_PUSH_FROM = "push_from";
    static final String PUSH_FROM_MOENGAGE = "moengage";

    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Bundle extras) {
        return extras != null && PUSH_FROM_MOENGAGE.equals(extras.getString(KEY_PUSH_FROM));
    }

    private static boolean isTrackingKey(String key) {
        return KEY_PUSH_FROM.equals(key) || key.startsWith("gcm_") || key.startsWith("MOE_");
    }

    /** The tracking extras of a push, or null when it is not from the platform. */
    public static Bundle getMoEngageExtras(Bundle extras) {
        if (!isFromMoEngagePlatform(extras)) {
            return null;
        }
        Bundle tracking = new Bundle(extras);
        for (String key : extras.keySet()) {
            if (!isTrackingKey(key)) {
                tracking.remove(key);
            }
        }
        return tracking;
    }

    /**
     * A push opened through a link carries its tracking keys in the link's query; they are copied
     * into the extras so the click is logged. Returns whether any were copied.
     */
    public static boolean setMoEngageExtrasToBundleIfAny(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.isOpaque() || !PUSH_FROM_MOENGAGE.equals(data.getQueryParameter(KEY_PUSH_FROM))) {
            return false;
        }
        for (String key : data.getQueryParameterNames()) {
            if (isTrackingKey(key)) {
                intent.putExtra(key, data.getQueryParameter(key));
            }
        }
        return true;
    }
}
