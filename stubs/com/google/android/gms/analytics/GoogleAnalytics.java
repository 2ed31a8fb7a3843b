package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleAnalytics (not served by any registry here): one
 * instance per process keeps the trackers it made, its opt-out and dry-run flags and the
 * activity starts and stops reported to it, for tests to read. No network.
 * setAppOptOut and setDryRun take no value: each switches on the setting it names.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;
    private static final Logger sLogger = new Logger();

    public boolean appOptOut;
    public boolean dryRun;
    public final List<Tracker> trackers = new ArrayList<Tracker>();
    /** "start <activity class>" and "stop" entries, in the order reported. */
    public final List<String> activityReports = new ArrayList<String>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public static Logger getLogger() {
        return sLogger;
    }

    /**
     * The Google Analytics class takes a boolean for this and for setDryRun; this stub can only
     * switch them on.
     */
    public void setAppOptOut() {
        appOptOut = true;
    }

    public void setDryRun() {
        dryRun = true;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void reportActivityStart(Activity activity) {
        activityReports.add("start " + activity.getClass().getName());
    }

    public synchronized void reportActivityStop() {
        activityReports.add("stop");
    }
}
