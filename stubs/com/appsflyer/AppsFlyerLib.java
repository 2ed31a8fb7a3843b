package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served by any registry here): one instance
 * keeps the settings and user data it is given in its fields and each tracked event in
 * {@link #events}, for tests to read. No network.
 */
public class AppsFlyerLib {

    /** One tracked event: its name and its values (null when none were given). */
    public record Event(String name, Map<String, Object> values) {}

    private static AppsFlyerLib sInstance;

    public String devKey;
    public String gcmProjectId;
    public String currencyCode;
    public boolean useHttpFallback;
    public String customerUserId;
    public AppsFlyerProperties.EmailsCryptType emailsCryptType;
    public List<String> userEmails;
    public String appId;
    public String imei;
    public String androidId;
    public final List<Event> events = new ArrayList<Event>();

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void init(Activity activity, String key) {
        devKey = key;
    }

    public void setGCMProjectID(Context context, String projectId) {
        gcmProjectId = projectId;
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void setUseHTTPFalback(boolean fallback) {
        useHttpFallback = fallback;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
        emailsCryptType = cryptType;
        userEmails = Arrays.asList(emails);
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setImeiData(Context context, String data) {
        imei = data;
    }

    public void setAndroidIdData(Context context, String data) {
        androidId = data;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null ? null : new HashMap<String, Object>(eventValues)));
    }
}
