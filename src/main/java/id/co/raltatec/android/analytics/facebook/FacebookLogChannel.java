package id.co.raltatec.android.analytics.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.common.NLog;

/**
 * Implementation of a log channel utilizing Facebook app events.
 */
public final class FacebookLogChannel extends BaseChannel
{
    /**
     * Constructor.
     * 
     * @param context The context to use.
     */
    public FacebookLogChannel(Context context)
    {
        // The SDK is initialised before the logger is created, since the logger is built from the
        // same context right after.
        FacebookSdk.sdkInitialize(context);
        
        mContext = context;
        mLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * Invoked when an activity is started.
     * 
     * @param context The current context.
     */
    @Override
    public final void activate(Context context)
    {
    }

    /**
     * Invoked when an activity is stopped.
     * 
     * @param context The current context.
     */
    @Override
    public final void deactivate(Context context)
    {
    }

    /**
     * Invoked by the host app onResume method.
     * 
     * @param context The current context.
     */
    @Override
    public final void onResume(Context context)
    {
        // Facebook session tracking is driven from onResume and onPause; activate and deactivate
        // stay empty so sessions are not counted twice.
        AppEventsLogger.activateApp(context);
    }

    /**
     * Invoked by the host app onPause method.
     * 
     * @param context The current context.
     */
    @Override
    public final void onPause(Context context)
    {
        // Must pair with the activateApp call in onResume, or the session stays open.
        AppEventsLogger.deactivateApp(context);
    }

    /**
     * Map from event name to Facebook event name.
     * 
     * @param event The event to map.
     * @return The mapped event name.
     */
    @Override
    protected final String mapEventName(TEvent event)
    {
        String facebookEventName = null;
        switch (event)
        {
        case KActivateApp:
            facebookEventName = AppEventsConstants.EVENT_NAME_ACTIVATED_APP;
            break;
        
        case KDeactivateApp:
            facebookEventName = AppEventsConstants.EVENT_NAME_DEACTIVATED_APP;
            break;
        
        case KCompleteRegistration:
            facebookEventName = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
            break;
        
        case KAddPaymentInfo:
            facebookEventName = AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO;
            break;
        
        case KAddToCart:
            facebookEventName = AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
            break;
        
        case KAddToWishList:
            facebookEventName = AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST;
            break;
        
        case KInitPaymentCheckout:
            facebookEventName = AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
            break;
        
        case KPurchase:
            facebookEventName = AppEventsConstants.EVENT_NAME_PURCHASED;
            break;
        
        case KView:
            facebookEventName = AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
            break;
        
        case KSearch:
            facebookEventName = AppEventsConstants.EVENT_NAME_SEARCHED;
            break;
        
        case KRate:
            facebookEventName = AppEventsConstants.EVENT_NAME_RATED;
            break;
        
        case KCompleteTutorial:
            facebookEventName = AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL;
            break;
        
        case KAchieveLevel:
            facebookEventName = AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL;
            break;
        
        case KUnlockAchievement:
            facebookEventName = AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT;
            break;
        
        case KConsumeCredits:
            facebookEventName = AppEventsConstants.EVENT_NAME_SPENT_CREDITS;
            break;
            
        // Any event without a standard Facebook name is sent under its own enum name, so renaming
        // a TEvent constant renames the logged event.
        default:
            facebookEventName = event.toString();
            break;
        }
        
        return facebookEventName;
    }

    /**
     * Maps event parameter name to Facebook parameter name.
     * 
     * @param param The param name to map.
     * @return The mapped name.
     */
    @Override
    protected final String mapEventParam(TEventParam param)
    {
        String filteredString = null;
        switch (param)
        {
        case KCurrency:
            filteredString = AppEventsConstants.EVENT_PARAM_CURRENCY;
            break;
        
        case KRegistrationMethod:
            filteredString = AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD;
            break;
        
        case KType:
            filteredString = AppEventsConstants.EVENT_PARAM_CONTENT_TYPE;
            break;
        
        case KId:
            filteredString = AppEventsConstants.EVENT_PARAM_CONTENT_ID;
            break;
        
        case KDescription:
            filteredString = AppEventsConstants.EVENT_PARAM_DESCRIPTION;
            break;
        
        case KSearchString:
            filteredString = AppEventsConstants.EVENT_PARAM_SEARCH_STRING;
            break;
        
        case KSuccess:
            filteredString = AppEventsConstants.EVENT_PARAM_SUCCESS;
            break;
        
        case KMaxRating:
            filteredString = AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE;
            break;
        
        case KPaymentInfoAvailable:
            filteredString = AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE;
            break;
        
        case KNumItems:
            filteredString = AppEventsConstants.EVENT_PARAM_NUM_ITEMS;
            break;
        
        case KLevel:
            filteredString = AppEventsConstants.EVENT_PARAM_LEVEL;
            break;
            
        // Unmapped parameters keep their enum name as the key, so renaming a TEventParam constant
        // changes the logged key.
        default:
            filteredString = param.toString();
            break;
        }
        
        return filteredString;
    }

    /**
     * Maps event parameter value to Facebook parameter value.
     * 
     * @param value The param value to map.
     * @return The mapped value.
     */
    @Override
    protected final String mapEventParamValue(Object value)
    {
        // Booleans are sent as "1" or "0" rather than "true" or "false"; a null value becomes an
        // empty string.
        return (value instanceof Boolean) ? (((Boolean)value).booleanValue() ? "1" : "0") : super.mapEventParamValue(value);
    }

    /**
     * Send generic log.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     */
    @Override
    public final void log(Context context, String eventName)
    {
        // The raw name goes through mapEventName first, so callers may pass either a TEvent name
        // or a free-form name.
        String facebookEventName = mapEventName(eventName);
        
        // The package is read from the context stored at construction, not from the context passed
        // in.
        NLog.d("FacebookLogChannel", String.format("log - event: %s  package: %s", facebookEventName, mContext.getPackageName()));
        mLogger.logEvent(facebookEventName);
    }

    /**
     * Send log with parameters.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     * @param params The paramaters of the event.
     */
    @Override
    public final void log(Context context, String eventName, Bundle params)
    {
        String facebookEventName = mapEventName(eventName);
        // Parameter keys and values are rewritten with mapEventParam and mapEventParamValue before
        // being handed to the logger.
        Bundle mappedEventValues = mapBundle(params);
        
        NLog.d("FacebookLogChannel", String.format("log - event: %s  package: %s", facebookEventName, mContext.getPackageName()));
        mLogger.logEvent(facebookEventName, mappedEventValues);
    }

    /**
     * Sends a log with value.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     * @param value Some numeric value associated with the event.
     */
    @Override
    public final void log(Context context, String eventName, double value)
    {
        String facebookEventName = mapEventName(eventName);

        // The %f format prints the value with six decimals, so 2.5 is logged as 2.500000.
        NLog.d("FacebookLogChannel", String.format("log - event: %s  value: %f package: %s", facebookEventName, value, mContext.getPackageName()));
        mLogger.logEvent(facebookEventName, value);
    }

    /**
     * Sends a log with value and params.
     * 
     * @param context The current context.
     * @param eventName The name of the event to log.
     * @param value A numeric value associated with the event.
     * @param params Bundle of parameters to associate with the event.
     */
    @Override
    public final void log(Context context, String eventName, double value, Bundle params)
    {
        String facebookEventName = mapEventName(eventName);
        Bundle mappedEventValues = mapBundle(params);
        
        NLog.d("FacebookLogChannel", String.format("log - event: %s  value: %f package: %s", facebookEventName, value, mContext.getPackageName()));
        mLogger.logEvent(facebookEventName, value, mappedEventValues);
    }

    private Context mContext;
    private AppEventsLogger mLogger;
}
