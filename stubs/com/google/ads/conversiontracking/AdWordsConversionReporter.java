package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's AdWords conversion tracking AdWordsConversionReporter (not served by any
 * registry here): each reported conversion is kept in {@link #REPORTS} for tests to read. No
 * network. The `$`-suffixed member is called with one argument dropped from its list.
 */
public final class AdWordsConversionReporter {

    /** One reported conversion. */
    public record Report(String conversionId, String label, String value) {}

    public static final List<Report> REPORTS = new ArrayList<Report>();

    public static void reportWithConversionId$182ce963(Context context, String conversionId, String label, String value) {
        synchronized (REPORTS) {
            REPORTS.add(new Report(conversionId, label, value));
        }
    }
}
