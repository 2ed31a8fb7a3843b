package id.co.raltatec.android.analytics.appsflyer;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * AppsFlyer Channel Setting Manifest Reader Helper
 *
 */
public final class AppsFlyerConfig extends ManifestReader {
    /**
     * Manifest keys are the package name plus a suffix, for example
     * "id.co.raltatec.android.analytics.appsflyer.DEV_KEY".
     */
    private static final String TAG = "AppsFlyerConfig";
    private static final String DEV_KEY = String.format("%s.%s", "id.co.raltatec.android.analytics.appsflyer", "DEV_KEY");
    private static final String CURRENCY = String.format("%s.%s", "id.co.raltatec.android.analytics.appsflyer", "CURRENCY");
    private static final String ENABLE_HTTP_FALLBACK = String.format("%s.%s", "id.co.raltatec.android.analytics.appsflyer", "ENABLE_HTTP_FALLBACK");

    /**
     * A reference to the AppsFlyerConfig instance exposed by the singleton object.
     */
    private static AppsFlyerConfig sInstance = null;

    /**
     * The AppsFlyer Dev Key value
     */
    private String mDevKey;

    /**
     * The AppsFlyer Currency value
     */
    private String mCurrency;

    /**
     * The GCM Sender Id value stored in the manifest (without its first three characters)
     */
    private String mSenderId;

    /**
     * AppsFlyer Fall Back Using HTTP
     */

    private boolean mEnableHttpFallback;

    /**
     * Initialize the object.
     *
     * @param ctx The application context.
     */
    private AppsFlyerConfig(final Context ctx) {
        // Every required setting is checked in the constructor, so a missing value throws and no
        // instance is cached; the next getInstance call tries again.
        if (ctx == null) {
            throw new NullPointerException("The context parameter is null.");
        }

        // Retrieve the DEV_KEY
        String result = getString(ctx, DEV_KEY);
        if (result == null || result.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer " + DEV_KEY + " configuration setting is null or invalid.");
        }
        mDevKey = result;
        NLog.d(TAG, "Retrieved " + DEV_KEY + " setting value.");

        // Retrieve the CURRENCY
        result = getString(ctx, CURRENCY);
        if (result == null || result.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer " + CURRENCY + " configuration setting is null or invalid.");
        }
        mCurrency = result;
        NLog.d(TAG, "Retrieved " + CURRENCY + " setting value: " + result);

        // Retrieve the SENDER_ID
        result = getString(ctx, "SENDER_ID");
        if (result == null || result.isEmpty()) {
            throw new IllegalArgumentException("The AppsFlyer SENDER_ID configuration setting is null or invalid.");
        }
        // Drops the first three characters of the manifest value. A value shorter than three
        // characters throws StringIndexOutOfBoundsException, which is not an
        // IllegalArgumentException.
        mSenderId = result.substring(3);
        NLog.d(TAG, "Retrieved SENDER_ID setting value: " + result);

        // Optional setting with no validation; its default when absent comes from
        // ManifestReader.getBoolean.
        mEnableHttpFallback = getBoolean(ctx, ENABLE_HTTP_FALLBACK);
        NLog.d(TAG, "Retrieved " + ENABLE_HTTP_FALLBACK + " setting value: " + mEnableHttpFallback);
    }

    /**
     * Retrieve an instance class singleton instance.
     *
     * @param context The application context.
     * @return The AppsFlyerConfig instance.
     */
    public static AppsFlyerConfig getInstance(final Context context) {
        // Lazy creation with no synchronisation. The first context passed decides the cached
        // values, and later contexts are ignored.
        if (sInstance == null) {
            sInstance = new AppsFlyerConfig(context);
        }

        return sInstance;
    }

    /**
     * Return the AppsFlyer Dev Key config
     *
     * @return the DEV_KEY configuration value.
     */
    public final String getDevKey() {
        return mDevKey;
    }

    /**
     * Return the AppsFlyer Currency config
     *
     * @return the CURRENCY configuration value.
     */
    public final String getCurrency() {
        return mCurrency;
    }

    /**
     * Return the HTTP Fallback value
     *
     * @return the HTTP Fallback value. true or false
     */
    public final boolean getEnableHttpFallback() {
        return mEnableHttpFallback;
    }

    /**
     * Return the GCM Sender ID configured value
     *
     * @return The GCM Sender ID configuration value.
     */
    public final String getGCMProjectNumber() {
        return mSenderId;
    }
}
