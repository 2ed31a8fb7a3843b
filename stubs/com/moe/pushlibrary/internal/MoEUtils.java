package com.moe.pushlibrary.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.utils.MoEHelperUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the push library's MoEUtils: the library's stored state (shared preferences
 * "pref_moe", which ConfigurationProvider uses too), in-app rules, dialogs and the report payload.
 */
public final class MoEUtils {

    private static final String KEY_REG_SCHEDULED = "registration_scheduled";
    private static final String KEY_BACKOFF = "registration_backoff";
    private static final String KEY_LAST_INAPP_UPDATE = "last_inapp_update";
    private static final String KEY_SMART_TRIGGERS = "smart_triggers";
    private static final String KEY_INAPP_SHOWN = "inapp_shown_";
    private static final String KEY_USER_PRESENT = "user_present";
    private static final String KEY_INSTALL_REGISTERED = "install_registered";
    /** Kept on logout: they describe the app on this device, not the user. */
    private static final String KEY_APP_VERSION = "app_version";

    private MoEUtils() {
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("pref_moe", Context.MODE_PRIVATE);
    }

    public static void setRegistrationScheduled(Context context, boolean scheduled) {
        getSharedPrefs(context).edit().putBoolean(KEY_REG_SCHEDULED, scheduled).apply();
    }

    public static boolean isRegistrationScheduled(Context context) {
        return getSharedPrefs(context).getBoolean(KEY_REG_SCHEDULED, false);
    }

    /** Seconds to wait before the next registration retry; starts at 1. */
    public static int getCurrentExponentialCounter(Context context) {
        return getSharedPrefs(context).getInt(KEY_BACKOFF, 1);
    }

    public static void saveCurrentExponentialCounter(Context context, int counter) {
        getSharedPrefs(context).edit().putInt(KEY_BACKOFF, counter).apply();
    }

    /** An in-app bound to a screen is shown only there; one without a screen anywhere. */
    public static boolean shouldShowInapp(InAppMessage inApp, Context context, String activityName) {
        return TextUtils.isEmpty(inApp.screen) || inApp.screen.equals(activityName);
    }

    public static long getLastInAppupdate(Context context) {
        return getSharedPrefs(context).getLong(KEY_LAST_INAPP_UPDATE, 0L);
    }

    static void setLastInAppUpdate(Context context, long time) {
        getSharedPrefs(context).edit().putLong(KEY_LAST_INAPP_UPDATE, time).apply();
    }

    /** Shows the alert with the coupon code; the positive button copies the code. */
    public static void showCouponDialog(String alert, final String code, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(alert + "\n" + code)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MoEHelperUtils.copyCouponCodeToClipboard(activity, code);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showNormalDialogWithOk(String alert, Activity activity) {
        new AlertDialog.Builder(activity).setMessage(alert).setPositiveButton(android.R.string.ok, null).show();
    }

    /** Event names that trigger smart in-apps, ";"-separated; null when there are none. */
    public static String getSmartTriggerList(Context context) {
        return getSharedPrefs(context).getString(KEY_SMART_TRIGGERS, null);
    }

    static void setSmartTriggerList(Context context, String triggers) {
        getSharedPrefs(context).edit().putString(KEY_SMART_TRIGGERS, triggers).apply();
    }

    public static void setInAppShownAtTime(long time, Context context, String cid) {
        getSharedPrefs(context).edit().putLong(KEY_INAPP_SHOWN + cid, time).apply();
    }

    public static void setUserPresent(Context context, boolean present) {
        getSharedPrefs(context).edit().putBoolean(KEY_USER_PRESENT, present).apply();
    }

    public static boolean isInstallRegistered(Context context) {
        return getSharedPrefs(context).getBoolean(KEY_INSTALL_REGISTERED, false);
    }

    static void setInstallRegistered(Context context) {
        getSharedPrefs(context).edit().putBoolean(KEY_INSTALL_REGISTERED, true).apply();
    }

    /** The report body {"events":[datapoint, ...]}; null when a stored event is not JSON. */
    public static String convertEventsToJSON(ArrayList<Event> events) {
        JSONArray array = new JSONArray();
        try {
            for (Event event : events) {
                array.put(new JSONObject(event.details));
            }
            return new JSONObject().put("events", array).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Clears everything stored for the user; the app version and install mark stay. */
    public static void removeUserSpecificPrefs(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!KEY_APP_VERSION.equals(entry.getKey()) && !KEY_INSTALL_REGISTERED.equals(entry.getKey())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }
}
