package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics Tracker (not served by any registry here): keeps
 * its tracking id, the settings switched on and every hit sent, for tests to read. No network.
 * The `$`-suffixed members are called with their argument lists dropped; they switch on the
 * setting they name.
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

    public void setSessionTimeout$1349ef() {
        sessionTimeoutSet = true;
    }

    public void enableAutoActivityTracking$1385ff() {
        autoActivityTracking = true;
    }

    public void enableAdvertisingIdCollection$1385ff() {
        advertisingIdCollection = true;
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<String, String>(params));
    }
}
