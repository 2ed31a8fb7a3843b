package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (not served by any registry here): every
 * logged event, and each app activation/deactivation as the matching event, is kept in
 * {@link #EVENTS} for tests to read. No network.
 */
public class AppEventsLogger {

    /** One logged app event: its name, the value to sum (null when none) and its parameters. */
    public record Event(String name, Double valueToSum, Bundle parameters) {}

    /**
     * Never cleared or sent here; the Facebook SDK flushes logged events to its server.
     */
    public static final List<Event> EVENTS = new ArrayList<Event>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

    public static void deactivateApp(Context context) {
        newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_DEACTIVATED_APP);
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    private void record(String eventName, Double valueToSum, Bundle parameters) {
        synchronized (EVENTS) {
            EVENTS.add(new Event(eventName, valueToSum,
                    parameters == null ? null : new Bundle(parameters)));
        }
    }
}
