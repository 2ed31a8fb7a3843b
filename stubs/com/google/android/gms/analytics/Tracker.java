package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker (not served by any registry here): keeps
 * its tracking id, the settings switched on and every hit sent, for tests to read. No network.
 * The setting members take no value: each switches on the setting it names.
 */
public class Tracker {

    public final String trackingId;
    public boolean sessionTimeoutSet;
    public boolean autoActivityTracking;
    public boolean advertisingIdCollection;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setSessionTimeout() {
        sessionTimeoutSet = true;
    }

    public void enableAutoActivityTracking() {
        autoActivityTracking = true;
    }

    public void enableAdvertisingIdCollection() {
        advertisingIdCollection = true;
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
    }
}
