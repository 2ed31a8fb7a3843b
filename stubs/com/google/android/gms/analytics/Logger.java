package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services' analytics Logger (not served by any registry here): keeps
 * the log level it is given.
 */
public class Logger {

    public int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
