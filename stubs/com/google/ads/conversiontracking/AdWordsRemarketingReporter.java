package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's AdWords conversion tracking AdWordsRemarketingReporter (not served by
 * any registry here): each remarketing report is kept in {@link #REPORTS} for tests to read. No
 * network.
 */
public final class AdWordsRemarketingReporter {

    /** One remarketing report: the conversion id and the custom parameters. */
    public record Report(String conversionId, Map<String, Object> customParameters) {}

    public static final List<Report> REPORTS = new ArrayList<Report>();

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        synchronized (REPORTS) {
            REPORTS.add(new Report(conversionId, new HashMap<String, Object>(customParameters)));
        }
    }
}
