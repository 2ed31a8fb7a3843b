/*
 * Connects the shared analytics events to AppsFlyer through a BaseChannel subclass. The
 * constructor reads the dev key, sender id, currency and HTTP fallback flag from the
 * AppsFlyerConfig singleton and applies them to the AppsFlyer library in that order.
 * setUserAttribute passes user values from a Bundle to AppsFlyer, and adds device identifiers only
 * when READ_PHONE_STATE is granted. Each log overload translates the event name, and any
 * parameters and values, into AppsFlyer keys through the mapping overrides below, then calls
 * trackEvent. Events that carry a numeric value also get an extra price, revenue or rating entry.
 */
package id.co.raltatec.android.analytics.appsflyer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.analytics.UserAttributes;
import id.co.raltatec.android.common.NLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyerLogChannel
 * appsflyer log analytic implementation of the LogChannel interface.
 */
public final class AppsFlyerLogChannel extends BaseChannel {

    private static final String TAG = "AppsFlyerLogChannel";

    /**
     * Held for the channel's lifetime. Every log overload tracks against this application context,
     * not the ctx argument it receives.
     */
    private Context mAppContext;

    /**
     * Initialize the object.
     *
     * @param ctx The application context.
     */
    public AppsFlyerLogChannel(final Context ctx) {
        // Get the context.
        mAppContext = ctx.getApplicationContext();

        // Defaults to true so the catch block still turns on HTTP fallback if a config read throws
        // before the flag is read. For example, a missing DEV_KEY makes getInstance throw, leaving
        // this at true.
        boolean enableHttpFallback = true;

        // If the AppsFlyerConfig constructor throws, sInstance stays null, so the next getInstance
        // call reads the manifest again. After a successful read, each call returns the cached
        // object.
        try {
            /***
             * AppsFlyer Init
             */
            final String devKey = AppsFlyerConfig.getInstance(ctx).getDevKey();
            // The context is cast to Activity; a non-Activity context throws ClassCastException,
            // which is caught below like a configuration error.
            AppsFlyerLib.getInstance().init(((Activity) ctx), devKey);

             /***
             * AppsFlyer setting GCM Project Number
             */
            final String senderId = AppsFlyerConfig.getInstance(ctx).getGCMProjectNumber();
            // This sender id is the manifest SENDER_ID with its first three characters removed by
            // AppsFlyerConfig.
            AppsFlyerLib.getInstance().setGCMProjectID(ctx, senderId);

             /***
             * AppsFlyer setting currency code
             */
            final String currency = AppsFlyerConfig.getInstance(ctx).getCurrency();
            AppsFlyerLib.getInstance().setCurrencyCode(currency);

             /***
             * AppsFlyer setting HTTP Fallback true or false
             */
             enableHttpFallback = AppsFlyerConfig.getInstance(ctx).getEnableHttpFallback();
            AppsFlyerLib.getInstance().setUseHTTPFalback(enableHttpFallback);
        } catch (IllegalArgumentException | ClassCastException e) {
            // On a configuration error or a non-Activity context the constructor still sets the
            // fallback flag and returns early, leaving the remaining AppsFlyer settings unapplied.
            AppsFlyerLib.getInstance().setUseHTTPFalback(enableHttpFallback);
            NLog.e(TAG, String.format("Exception raised: %s", e.toString()));
            // Returning here skips the success log below.
            return;
        }
        NLog.d(TAG, String.format("AppsFlyerLogChannel initialization successful"));
    }
    @Override
    public final void setUserAttribute(Context ctx, final Bundle params) {
        // The base class handles the bundle first. The calls below then read the same bundle, so
        // params must be non-null.
        super.setUserAttribute(ctx, params);

        // Keys are the UserAttributes strings, for example "USER_ATTRIBUTES.ID". An absent key
        // gives null from getString.
        AppsFlyerLib.getInstance().setCustomerUserId(params.getString(UserAttributes.USER_ID.toString()));
        // The email is passed with the MD5 crypt type, followed by an empty string as a second
        // email.
        AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, params.getString(UserAttributes.USER_EMAIL.toString()),"");
        AppsFlyerLib.getInstance().setAppId(params.getString(UserAttributes.PRODUCT_ID.toString()));

        PackageManager pm = ctx.getPackageManager();
        final String permission = Manifest.permission.READ_PHONE_STATE;
        // The grant is checked against this app's package through PackageManager. The device id
        // and ANDROID_ID are read only when it is granted.
        boolean hasPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, ctx.getPackageName()));

        if (hasPermission) {
            NLog.d(TAG, "Have permission READ_PHONE_STATE");
            final TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            /***
             * AppsFlyer setting IMEI
             */
            AppsFlyerLib.getInstance().setImeiData(ctx, tManager.getDeviceId());
            String unique_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

             /***
             * AppsFlyer setting ANDROID ID
             */
            AppsFlyerLib.getInstance().setAndroidIdData(ctx, unique_id);
        } else {
            NLog.d(TAG, "Didn't have permission READ_PHONE_STATE");
        }
    }

    /**
     * Map the T Logger event name into the AppsFlyer equivalent
     *
     * @param event The desired event.
     * @return The platform native equivalent.
     */
    @Override
    protected final String mapEventName(final TEvent event) {
        String evt;

        // Events with an AppsFlyer counterpart get an "af_" name. Any other event keeps its own
        // name, for example KClick stays "ms_click".
        switch (event) {

            case KCompleteRegistration:
                evt = "af_complete_registration";
                break;

            case KAddPaymentInfo:
                evt = "af_add_payment_info";
                break;

            case KAddToCart:
                evt = "af_add_to_cart";
                break;

            case KAddToWishList:
                evt = "af_add_to_wishlist";
                break;

            case KInitPaymentCheckout:
                evt = "af_initiated_checkout";
                break;

            case KPurchase:
                evt = "af_purchase";
                break;

            case KView:
                evt = "af_content_view";
                break;

            case KSearch:
                evt = "af_search";
                break;

            case KShare:
                evt = "af_share";
                break;

            case KRate:
                evt = "af_rate";
                break;

            case KCompleteTutorial:
                evt = "af_tutorial_completion";
                break;

            case KAchieveLevel:
                evt = "af_level_achieved";
                break;

            case KUnlockAchievement:
                evt = "af_achievement_unlocked";
                break;

            case KConsumeCredits:
                evt = "af_spent_credits";
                break;

            case KLogin:
                evt = "af_login";
                break;

            case KReengage:
                evt = "af_re_engage";
                break;

            case KUpdate:
                evt = "af_update";
                break;

            default:
                evt = event.toString();
                break;
        }
        return evt;
    }

    @Override
    protected final String mapEventParam(final TEventParam param) {
        String parameter;

        // Works the same way as mapEventName. For example, KNumItems becomes "af_quantity", and an
        // unmapped KUserId stays "ms_user_id".
        switch (param) {

            case KCurrency:
                parameter = "af_currency";
                break;

            case KRegistrationMethod:
                parameter = "af_registration_method";
                break;

            case KType:
                parameter = "af_content_type";
                break;

            case KId:
                parameter = "af_content_id";
                break;

            case KDescription:
                parameter = "af_description";
                break;

            case KSearchString:
                parameter = "af_search_string";
                break;

            case KSuccess:
                parameter = "af_success";
                break;

            case KMaxRating:
                parameter = "af_max_rating_value";
                break;

            case KPaymentInfoAvailable:
                parameter = "af_payment_info_available";
                break;

            case KNumItems:
                parameter = "af_quantity";
                break;

            case KPrice:
                parameter = "af_price";
                break;

            case KLevel:
                parameter = "af_level";
                break;

            default:
                parameter = param.toString();
                break;
        }
        return parameter;
    }

    @Override
    protected final String mapEventParamValue(final Object value) {
        // Booleans become "1" or "0", and arrays become Arrays.toString output such as "[a, b]". A
        // null value becomes an empty string.
        String result;
        if (value instanceof Boolean) {
            // For example, Boolean.TRUE becomes "1".
            result = (Boolean) value ? "1" : "0";
        } else if (value instanceof Object[]) {
            result = Arrays.toString((Object[]) value);
        } else {
            // Values that are neither Boolean nor object arrays go to the base class conversion.
            result = super.mapEventParamValue(value);
        }
        return result;
    }

    @Override
    public final void log(final Context ctx, final String eventName) {
        // The event name passes through the inherited String overload of mapEventName before
        // tracking.
        final String event = mapEventName(eventName);
        NLog.d(TAG, String.format("log - event: %s  package: %s", event, mAppContext.getPackageName()));
        // With no parameters, a null value map is passed to trackEvent.
        AppsFlyerLib.getInstance().trackEvent(mAppContext, event, null);
    }

    @Override
    public final void log(final Context ctx, final String eventName, final Bundle params) {
        final String event = mapEventName(eventName);
        // The parameter keys and values are converted by the inherited mapBundleToMap.
        Map<String, Object> valueMap = mapBundleToMap(params);
        NLog.d(TAG, String.format("log - event: %s  package: %s", event, mAppContext.getPackageName()));
        AppsFlyerLib.getInstance().trackEvent(mAppContext, event, valueMap);
    }


    /**
     * Resolves the untranslated event name, matched case-insensitively by TEvent.fromString, to
     * the AppsFlyer key that carries the numeric value. For example, "ms_purchase" gives
     * KPurchase, which gives "af_revenue". A name that matches no TEvent, or an event not listed
     * here, gives null.
     */
    private static String mapComputedValueParam(String event) {
        String result = null;
        TEvent evt = TEvent.fromString(event);
        if (evt != null) {
            switch (evt) {
                case KAddToCart:
                case KAddToWishList:
                case KInitPaymentCheckout:
                case KView:
                case KConsumeCredits:
                    result = "af_price";
                    break;
                case KPurchase:
                case KBook:
                    result = "af_revenue";
                    break;
                case KRate:
                    result = "af_rating_value";
                    break;

            }
        }
        // Null tells the caller to add no value entry.
        return result;
    }

    @Override
    public final void log(final Context ctx, final String eventName, final double value) {
        final String event = mapEventName(eventName);
        Map<String, Object> valueMap = new HashMap<String, Object>();

        // Check if a computed value needs to be added
        String param = mapComputedValueParam(eventName);
        if (param != null) {
            // The value is stored as a string, so 12.5 on "ms_purchase" gives the map
            // {"af_revenue": "12.5"}. For other events the map stays empty, and the value appears
            // only in the debug log.
            valueMap.put(param, String.valueOf(value));
        }
        // The %f format shows six decimals, so 12.5 is logged as 12.500000.
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", event, value, mAppContext.getPackageName()));
        AppsFlyerLib.getInstance().trackEvent(mAppContext, event, valueMap);
    }

    @Override
    public final void log(final Context ctx, final String eventName, final double value, final Bundle params) {
        final String event = mapEventName(eventName);
        Map<String, Object> valueMap = mapBundleToMap(params);

        // Check if a computed value needs to be added
        String param = mapComputedValueParam(eventName);
        if (param != null) {
            // This is put after the bundle is mapped, so it overwrites any bundle entry already
            // stored under the same key.
            valueMap.put(param, String.valueOf(value));
        }
        NLog.d(TAG, String.format("log - event: %s  value: %f package: %s", event, value, mAppContext.getPackageName()));
        AppsFlyerLib.getInstance().trackEvent(mAppContext, event, valueMap);
    }
}
