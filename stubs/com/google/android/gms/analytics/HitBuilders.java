package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' HitBuilders (not served by any registry here): builds the
 * parameter map of a hit, its type under "&t".
 */
public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "appview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mParams = new HashMap<String, String>();

        public EventBuilder set(String paramName, String paramValue) {
            mParams.put(paramName, paramValue);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>(mParams);
            hit.put("&t", "event");
            return hit;
        }
    }
}
