package id.co.raltatec.android.analytics.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

/**
 * Implementation of a log channel utilizing Google Analytics.
 */
public final class GAnalyticsLogChannel extends BaseChannel
{
    /**
     * Constructor.
     * 
     * @param context The current context.
     */
    public GAnalyticsLogChannel(Context context)
    {
        // The context is stored before config is read, so it is set even when the config fails and
        // the tracker stays null.
        mContext = context;
        
        String trackingId;
        Boolean debugMode;
        try
        {
            // Obtain the GA specific configuration
            trackingId = GAnalyticsConfig.getInstance(context).getTrackingId();
            debugMode = GAnalyticsConfig.getInstance(context).getDebugMode();
                    
            mGoogleAdwordsConversionId = GAnalyticsConfig.getInstance(context).getConversionId();
            mGoogleAdwordsAlphanumeric = GAnalyticsConfig.getInstance(context).getAlphaNumeric();
        }
        catch (IllegalArgumentException e)
        {
            // Set the tracker reference to null, and
            // log the exception.
           
            mTracker = null;
            // A missing or invalid setting leaves mTracker null; later Analytics hits are then
            // skipped rather than failing.
            NLog.e("GAnalyticsLogChannel", String.format("Exception raised: %s", e.toString()));
            return;
        }

        // Get the tracker
        mTracker = gaGetTracker(context, trackingId, debugMode);
        
        NLog.d("GAnalyticsLogChannel", String.format("GAnalyticsLogChannel initialization successful"));
    }

    /**
     * Creates and configures the Google Analytics tracker.
     * 
     * @param context The current context.
     * @param trackingId The GA tracking id.
     * @param debugMode Whether debug mode is active.
     * @return The configured tracker.
     */
    private Tracker gaGetTracker(Context context, String trackingId, Boolean debugMode)
    {
        NLog.d("GAnalyticsLogChannel", String.format("gaGetTracker - tracking id: %s  debugMode: %s", trackingId, debugMode));
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // In debug mode the instance is opted out, set to dry run and given verbose logging, so
        // hits are not recorded as real traffic.
        if (debugMode)
        {
            NLog.d("GAnalyticsLogChannel", "Debug mode is active.");
            GoogleAnalytics.getInstance(context).setAppOptOut();
            GoogleAnalytics.getInstance(context).setDryRun();
            GoogleAnalytics.getInstance(context);
            GoogleAnalytics.getLogger().setLogLevel(0);
        }
        Tracker tracker = analytics.newTracker(trackingId);
        // The tracker is configured only when newTracker returned one; a null tracker is returned
        // as it is and later hits are skipped.
        if (tracker != null)
        {
            tracker.setSessionTimeout();
            tracker.enableAutoActivityTracking();
            tracker.enableAdvertisingIdCollection();
        }
        return tracker;
    }

    /**
     * Reports the start of an activity to Google Analytics.
     * 
     * @param context The current context.
     * NOTE: You should call this from any Activity's onStart() method.
     */
    @Override
    public final void activate(Context context)
    {
        NLog.d("GAnalyticsLogChannel", "activate");
        // The cast needs an Activity context; any other Context throws ClassCastException.
        GoogleAnalytics.getInstance(context).reportActivityStart((Activity) context);
    }

    /**
     * Reports the stop of an activity to Google Analytics.
     * 
     * @param context The current context.
     * NOTE: This function should be called from any Activity's onStop() method.
     */
    @Override
    public final void deactivate(Context context)
    {
        NLog.d("GAnalyticsLogChannel", "deactivate");
        GoogleAnalytics.getInstance(context).reportActivityStop();
    }

    /**
     * Returns the value assigned to the generic event category key or the default "All" category in
     * the event of missing key value.
     * 
     * @param eventParams The set of event parameters associated with the event.
     * @return The value assigned to the key or default value.
     */
    private static String getCategory(Bundle eventParams)
    {
        // The category defaults to "All" when the bundle has no KCategory key.
        String category = KHitTypeEventCategoryAll;
        if (eventParams.containsKey(TEventParam.KCategory.toString()))
        {
            // A present key whose value is not a String yields null here, not the default.
            category = eventParams.getString(TEventParam.KCategory.toString());
        }

        return category;
    }
    
    /**
     * Returns the value assigned to the generic event label key or null in the event
     * the key is missing.
     * 
     * @param eventParams The set of event parameters associated with the event.
     * @return The value assigned to the key or a null reference.
     */
    private static String getLabel(Bundle eventParams)
    {
        String label = null;
        if (eventParams.containsKey(TEventParam.KLabel.toString()))
        {
            label = eventParams.getString(TEventParam.KLabel.toString());
        }

        return label;
    }    

    /**
     * Logs a pageview and an event with Google Analytics; purchases are also reported to Google Adwords.
     * 
     * @param context The current context.
     * @param eventCategory Category of the event, by default All. 
     * @param eventName Name of the event to log.
     * @param eventLabel Label associated with the event.
     * @param eventValue Value associated with the event.
     * @param eventParams Bundle map of name/value key pairs.
     */
    private void log(Context context, String eventCategory, String eventName, String eventLabel, Double eventValue, Bundle eventParams)
    {
        // Log the event
        if (mTracker != null)
        {
            // A null value is printed as 0.0 in the debug line only; no value is sent in that
            // case.
            NLog.d("GAnalyticsLogChannel", String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s", eventName, eventCategory, eventLabel, (eventValue == null) ? 0.0 : eventValue, mContext.getPackageName()));
            
            {
                NLog.d("GAnalyticsLogChannel", String.format("Event %s is not custom handled.", eventName));

                // All events are recorded as page views by default
                mTracker.send(new HitBuilders.AppViewBuilder().build());
                
                // Event handling
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.set("&ec", eventCategory);
                eventBuilder.set("&ea", eventName);
                if (eventLabel != null)
                {
                    eventBuilder.set("&el", eventLabel);
                }
                if (eventValue != null)
                {
                    // The event value is rounded to a whole number, so 2.5 is sent as 3 and 2.4 as
                    // 2.
                    eventBuilder.set("&ev", Long.toString(Math.round(eventValue)));
                }

                // Record the event
                mTracker.send(eventBuilder.build());
            }
        }
        
        // This compares references, not contents, so only a string that is the same object as the
        // enum name triggers AdWords reporting.
        if (eventName == TEvent.KPurchase.toString())
        {
            // With no KValue entry the conversion is reported with the value "0".
            String conversionValue = "0";
            // A call without parameters is reported as one with an empty bundle.
            if (eventParams == null)
            {
                eventParams = new Bundle();
            }
            if (eventParams.containsKey(TEventParam.KValue.toString()))
            {
                // Get the purchase value from the params
                double value = eventParams.getDouble(TEventParam.KValue.toString());
                // Double.toString formats the value, so 10 becomes "10.0".
                conversionValue = Double.toString(value);
            }
            
            // AdWords reporting runs even when mTracker is null, using the ids read at
            // construction.
            AdWordsConversionReporter.reportWithConversionId(context, mGoogleAdwordsConversionId, mGoogleAdwordsAlphanumeric, conversionValue);
            AdWordsRemarketingReporter.reportWithConversionId(context, mGoogleAdwordsConversionId, mapBundleToMap(eventParams));
        }
    }

    /**
     * Log event.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     */
    @Override
    public final void log(Context context, String eventName)
    {
        log(context, KHitTypeEventCategoryAll, eventName, null, null, null);
    }

    /**
     * Log event with value.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     * @param value Some numeric value associated with the event.
     */
    @Override
    public final void log(Context context, String eventName, double value)
    {
        log(context, KHitTypeEventCategoryAll, eventName, null, value, null);
    }

    /**
     * Log event with parameters.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     * @param params Bundle of parameters to associate with the event.
     */
    @Override
    public final void log(Context context, String eventName, Bundle params)
    {
        // With a null bundle the category is "All", as in the overloads without parameters.
        String category = KHitTypeEventCategoryAll;
        String label = null;
        if(params != null)
        {
            category = getCategory(params);
            label = getLabel(params);
        }
        log(context, category, eventName, label, null, params);
    }

    /**
     * Logs an event with a value and parameters.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     * @param value A numeric value associated with the event.
     * @param params Bundle of parameters to associate with the event.
     */
    @Override
    public final void log(Context context, String eventName, double value, Bundle params)
    {
        String category = KHitTypeEventCategoryAll;
        String label = null;
        if(params != null)
        {
            category = getCategory(params);
            label = getLabel(params);
        }
        // The private log writes its own debug line too, so this event is logged twice at debug
        // level.
        NLog.d("GAnalyticsLogChannel", String.format("log - event: %s  category: %s  label: %s  value: %f  package: %s", eventName, category, label, value, mContext.getPackageName()));
        log(context, category, eventName, label, value, params);
    }
    
    // Application context
    private Context mContext;
    // Google Analytics property tracker
    private Tracker mTracker;
    // Google Adwords conversion id
    private String mGoogleAdwordsConversionId;
    // Google Adwords conversion alphanumeric value
    private String mGoogleAdwordsAlphanumeric;
    // The default hit type category name.
    private static final String KHitTypeEventCategoryAll = "All";
}
