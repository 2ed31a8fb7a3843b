package com.moe.pushlibrary.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Stand-in for the push library's MoEHelperUtils: static helpers of the library. */
public final class MoEHelperUtils {

    private MoEHelperUtils() {
    }

    /** Debug logging of the library, switched on with "setprop log.tag.MoEngage DEBUG". */
    public static boolean isDebugEnabled() {
        return Log.isLoggable(MoEHelper.TAG, Log.DEBUG);
    }

    public static void dumpIntentExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            Log.d(MoEHelper.TAG, "Intent extras: none");
            return;
        }
        for (String key : extras.keySet()) {
            Log.d(MoEHelper.TAG, "Intent extra: " + key + " = " + extras.get(key));
        }
    }

    /** Whether the device has the Play services package. */
    public static boolean checkPlayServices(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the newer location library (LocationServices) is in the app. */
    public static boolean isNewLocationlib() {
        return hasClass("com.google.android.gms.location.LocationServices");
    }

    /** Whether the InstanceID API is in the app; otherwise GoogleCloudMessaging is used. */
    public static boolean canUseInstanceID() {
        return hasClass("com.google.android.gms.iid.InstanceID");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** A datapoint as stored and sent: {"name", "attrs", "time"}. */
    public static JSONObject getDatapointJSON(String eventName, JSONObject attributes) {
        JSONObject datapoint = new JSONObject();
        try {
            datapoint.put("name", eventName)
                    .put("attrs", attributes == null ? new JSONObject() : attributes)
                    .put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEHelperUtils:getDatapointJSON", e);
        }
        return datapoint;
    }

    /** The store that installed the app, or null when unknown. */
    public static String getInstallReferrer(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static void copyCouponCodeToClipboard(Context context, String code) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("coupon code", code));
    }

    /** Each key with its value as a string. */
    public static Bundle convertJSONObjecttoBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }
}
