package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's AdWords conversion tracking AdWordsConversionReporter (not served by any
 * registry here): each reported conversion is kept in {@link #REPORTS} for tests to read. No
 * network.
 */
public final class AdWordsConversionReporter {

    /** One reported conversion. */
    public record Report(String conversionId, String label, String value) {}

    public static final List<Report> REPORTS = new ArrayList<Report>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value) {
        synchronized (REPORTS) {
            REPORTS.add(new Report(conversionId, label, value));
        }
    }
}
