package com.moe.pushlibrary.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.exceptions.APIFailedException;
import com.moengage.config.ConfigurationProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the push library's APIManager: the calls to the library's server, JSON over HTTP.
 * Each request names the app (stored app id) and this device (an id kept in "pref_moe").
 */
public final class APIManager {

    /** The server's base URL, a setting: tests and the example point it at local.push.PushServer. */
    public static String BASE_URL = "";

    private APIManager() {
    }

    /** Sends the device and its push token; true when the server stored this device. */
    public static boolean addDevice(Context context) {
        ConfigurationProvider provider = ConfigurationProvider.getInstance();
        try {
            JSONObject body = identity(context)
                    .put("push_id", provider.getGCMToken(context))
                    .put("app_version", provider.getAppVersion(context))
                    .put("os", "ANDROID")
                    .put("model", Build.MODEL);
            return body.getString("device_id").equals(request("/v1/device", body).optString("device_id"));
        } catch (IOException | JSONException e) {
            Log.e(MoEHelper.TAG, "APIManager:addDevice", e);
            return false;
        }
    }

    /** Sends a batch built by MoEUtils.convertEventsToJSON; true when the server took every event. */
    public static boolean sendInteractionReport(Context context, String payload) throws APIFailedException {
        try {
            JSONObject body = new JSONObject(payload);
            JSONObject id = identity(context);
            body.put("app_id", id.opt("app_id")).put("device_id", id.get("device_id"));
            return request("/v1/report", body).optInt("received", -1) == body.getJSONArray("events").length();
        } catch (IOException e) {
            throw new APIFailedException("sendInteractionReport", e);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "APIManager:sendInteractionReport", e);
            return false;
        }
    }

    public static boolean geoFenceHit(Context context, String id, int transition) {
        try {
            JSONObject body = identity(context).put("geo_id", id).put("transition", transition);
            return id.equals(request("/v1/geofence", body).optString("geo_id"));
        } catch (IOException | JSONException e) {
            Log.e(MoEHelper.TAG, "APIManager:geoFenceHit", e);
            return false;
        }
    }

    /** The in-app campaigns the server holds for this device; null on failure. */
    static JSONArray fetchInApps(Context context) {
        try {
            JSONObject id = identity(context);
            String query = "?app_id=" + URLEncoder.encode(id.optString("app_id"), "UTF-8")
                    + "&device_id=" + URLEncoder.encode(id.getString("device_id"), "UTF-8");
            return request("/v1/inapps" + query, null).getJSONArray("campaigns");
        } catch (IOException | JSONException e) {
            Log.e(MoEHelper.TAG, "APIManager:fetchInApps", e);
            return null;
        }
    }

    private static JSONObject identity(Context context) throws JSONException {
        return new JSONObject()
                .put("app_id", ConfigurationProvider.getInstance().getStoredAppId(context))
                .put("device_id", deviceId(context));
    }

    private static synchronized String deviceId(Context context) {
        SharedPreferences prefs = MoEUtils.getSharedPrefs(context);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** POSTs the body, or GETs when it is null; the reply must be 2xx JSON. */
    private static JSONObject request(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
