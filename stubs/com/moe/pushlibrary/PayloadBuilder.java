package com.moe.pushlibrary;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the push library's PayloadBuilder: builds an event's attributes. A put replaces an
 * earlier value of the key; numbers stay numbers; a date is written as UTC ISO-8601 text.
 */
public class PayloadBuilder {

    private final JSONObject attributes = new JSONObject();

    public PayloadBuilder putAttrString(String key, String value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrInt(String key, int value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrLong(String key, long value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrDouble(String key, double value) {
        return put(key, value);
    }

    public PayloadBuilder putAttrDate(String key, Date value) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return put(key, iso.format(value));
    }

    private PayloadBuilder put(String key, Object value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "PayloadBuilder: " + key, e);
        }
        return this;
    }

    public JSONObject build() {
        return attributes;
    }
}
