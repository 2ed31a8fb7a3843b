/*
 * The manifest sender id and the small icon are held only in this singleton's memory. Every other
 * setting is read from or written to the shared preferences on each call.
 */
package com.moengage.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.moe.pushlibrary.internal.MoEUtils;
import com.moe.pushlibrary.utils.MoEHelperUtils;

/**
 * Stand-in for the push library's ConfigurationProvider: the library's settings, stored in the
 * shared preferences "pref_moe". init reads the manifest's MOENGAGE_SENDER_ID, used while no
 * sender id is stored.
 */
public final class ConfigurationProvider {

    private static final ConfigurationProvider INSTANCE = new ConfigurationProvider();

    private Context appContext;
    private String manifestSenderId;
    private int smallIcon;

    private ConfigurationProvider() {
    }

    public static ConfigurationProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            manifestSenderId = info.metaData == null ? null : info.metaData.getString("MOENGAGE_SENDER_ID");
        } catch (PackageManager.NameNotFoundException e) {
            manifestSenderId = null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return MoEUtils.getSharedPrefs(context);
    }

    public String getSenderIdIfAny(Context context) {
        String stored = getStoredSenderId(context);
        return stored != null ? stored : manifestSenderId;
    }

    public void setPassGcmIntentServiceName(Context context, String serviceName) {
        prefs(context).edit().putString("gcm_intent_service", serviceName).apply();
    }

    /** Registration is off when the app passes the token itself (setSkipGcmRegistration). */
    public boolean isGCMRegistrationDisabled(Context context) {
        return prefs(context).getBoolean("skip_gcm_registration", false);
    }

    public boolean isGCMRegistrationEnabled(Context context) {
        return !isGCMRegistrationDisabled(context);
    }

    /** Needs init first, which gives the context to store it in. */
    public void setSkipGcmRegistration(boolean skip) {
        prefs(appContext).edit().putBoolean("skip_gcm_registration", skip).apply();
    }

    public String getGCMToken(Context context) {
        return prefs(context).getString("gcm_token", null);
    }

    public void setGCMToken(Context context, String token) {
        prefs(context).edit().putString("gcm_token", token).apply();
    }

    public boolean isDeviceRegistered(Context context) {
        return prefs(context).getBoolean("device_registered", false);
    }

    public void setDeviceRegistered(Context context, boolean registered) {
        prefs(context).edit().putBoolean("device_registered", registered).apply();
    }

    public String getStoredAppId(Context context) {
        return prefs(context).getString("app_id", null);
    }

    public String getStoredSenderId(Context context) {
        return prefs(context).getString("sender_id", null);
    }

    public void saveAppDetails(Context context, String senderId, String appId) {
        prefs(context).edit().putString("sender_id", senderId).putString("app_id", appId).apply();
    }

    public void setNotificationSmallIcon(int icon) {
        smallIcon = icon;
    }

    /** 0 when none was set. */
    public int getNotificationSmallIcon() {
        return smallIcon;
    }

    public int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public int getStoredAppVersion(Context context) {
        return prefs(context).getInt("app_version", 0);
    }

    public void storeAppVersion(Context context, int version) {
        prefs(context).edit().putInt("app_version", version).apply();
    }

    public boolean checkPlayServices(Context context) {
        return MoEHelperUtils.checkPlayServices(context);
    }
}
