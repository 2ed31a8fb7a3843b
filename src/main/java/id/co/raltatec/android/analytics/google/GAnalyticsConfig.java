package id.co.raltatec.android.analytics.google;

import android.content.Context;

import id.co.raltatec.android.common.ManifestReader;
import id.co.raltatec.android.common.NLog;

/**
 * Simple class to read Google Analytics configuration setting from the host application manifest.
 */
public final class GAnalyticsConfig extends ManifestReader
{
    /**
     * Returns the singleton instance.
     * 
     * @param context The current android Context instance.
     * @return The singleton instance. 
     */
    public static GAnalyticsConfig getInstance(Context context)
    {
        // The instance is created lazily on first call with no locking; later calls ignore their
        // context argument and return the first instance.
        if(sInstance == null)
        {
            // If the constructor throws, sInstance stays null and the next call reads the manifest
            // again.
            sInstance = new GAnalyticsConfig(context);
        }
        return sInstance;
    }
    
    /**
     * Getter
     * 
     * @return The GA tracking Id.
     */
    public final String getTrackingId()
    {
        return mTrackingId;
    }
    
    /**
     * Getter 
     * 
     * @return The GA debug mode indicator.
     */
    public final boolean getDebugMode()
    {
        return mDebugMode;
    }
    
    
    /**
     * Getter 
     * 
     * @return The Google Adwords Conversion Id.
     */
    public final String getConversionId()
    {
        return mConversionId;
    }
    
    /**
     * Getter 
     * 
     * @return The Google Adwords alphanumeric value.
     */
    public final String getAlphaNumeric()
    {
        return mAlphaNumeric;
    }
    
    // Tracking id setting name          
    private static final String TRACKING_ID = String.format("%s.%s", "id.co.raltatec.android.analytics.google", "TRACKING_ID");
    // Debug mode setting name
    private static final String DEBUG_MODE = String.format("%s.%s", "id.co.raltatec.android.analytics.google", "DEBUG_MODE");
    // Google Adwords conversion id
    private static final String ADWORDS_CONVERSION_ID = String.format("%s.%s", "id.co.raltatec.android.analytics.google", "adwords.CONVERSION_ID"); 
    // Google Adwords AlphaNumeric
    private static final String ADWORDS_ALPHANUMERIC = String.format("%s.%s", "id.co.raltatec.android.analytics.google", "adwords.ALPHANUMERIC");
    // Singleton instande
    private static GAnalyticsConfig sInstance = null;

    /**
     * Validation runs in order: tracking id, then conversion id, then alphanumeric; the first
     * missing value aborts construction.
     */
    private GAnalyticsConfig(Context context)
    {
        if(context == null)
        {
            throw new NullPointerException("The context parameter is null.");
        }
        // Read the tracking id
        String trackingId = getString(context, TRACKING_ID);
        // An empty tracking id counts as missing, so an empty manifest entry fails the same way as
        // an absent one.
        if(trackingId == null || trackingId.isEmpty())
        {
            // IllegalArgumentException is what GAnalyticsLogChannel catches to disable tracking,
            // so a different exception type here would escape its constructor.
            throw new IllegalArgumentException("The GoogleAnalytics " + TRACKING_ID + " configuration setting is null or invalid.");
        }
        mTrackingId = trackingId;
        NLog.d("GAdWordsConfig", "Retrieved " + TRACKING_ID + " setting value: " + mTrackingId);

        // Read the debug mode
        mDebugMode = getBoolean(context, DEBUG_MODE);
        NLog.d("GAdWordsConfig", "Retrieved " + DEBUG_MODE + " setting value: " + mDebugMode);

        // Adwords conversion ID
        String adwordsConversionId = getString(context, ADWORDS_CONVERSION_ID);
        // The AdWords conversion id is required too, so a host without AdWords settings cannot get
        // a Google Analytics tracker either.
        if(adwordsConversionId == null || adwordsConversionId.isEmpty())
        {
            throw new IllegalArgumentException("The GoogleAdwords " + ADWORDS_CONVERSION_ID + " configuration setting is invalid.");
        }
        mConversionId = adwordsConversionId;
        NLog.d("GAdWordsConfig", "Retrieved " + ADWORDS_CONVERSION_ID + " setting value: " + mConversionId);
        
        // Adwords AlphaNumeric
        String adwordsAlphaNumeric = getString(context, ADWORDS_ALPHANUMERIC);
        if(adwordsAlphaNumeric == null || adwordsAlphaNumeric.isEmpty())
        {
            throw new IllegalArgumentException("The GoogleAdwords " + ADWORDS_ALPHANUMERIC + " configuration setting is invalid.");
        }
        NLog.d("GAdWordsConfig", "Retrieved " + ADWORDS_ALPHANUMERIC + " setting value: " + adwordsAlphaNumeric);
        mAlphaNumeric = adwordsAlphaNumeric;
    }
    
    private String mTrackingId;
    private boolean mDebugMode;
    private String mConversionId;
    private String mAlphaNumeric;
}
