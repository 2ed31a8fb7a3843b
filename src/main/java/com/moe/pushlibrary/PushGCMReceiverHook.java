package com.moe.pushlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.MoEngageNotificationUtils;

/**
 * Intents received by gcm broadcast receiver when sent with proper format will
 * be passed along to the correct class to use for notification display. This
 * class does the same.
 * 
 */
@Deprecated
public final class PushGCMReceiverHook
{
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();
    /**
     * All members are static, so this class is never instantiated.
     */
    private PushGCMReceiverHook()
    {
        //Do Nothing, cannot be instantiated;
        //All the methods in this class are static so no initialisation needs to be done.
    }
    
    /**
     * To be called from PushGcmBroadcastReceiver
     *
     * @param context - Application instance.
     * @param intent - GCM intent.
     *
     * @return boolean - True, if the intent was from MoEngage platform or is a GCM registration intent, false otherwise.
     */
    public static boolean onReceiveHook(@NonNull final Context context,
        @NonNull final Intent intent)
    {
        if (DEBUG) {
            Log.d(MoEHelper.TAG,
                "PushGCMReceiverHook:Start processing GCM intent");
        }
        // The @NonNull annotations are not enforced at runtime, so null is checked explicitly
        // here.
        if (context == null) {
            throw new IllegalArgumentException("Context instance cannot be null");
        }
        if (intent == null) {
            throw new IllegalArgumentException("Intent instance cannot be null");
        }
        if (DEBUG)
        {
            MoEHelperUtils.dumpIntentExtras(intent);
        }
        final String action = intent.getAction();
        
        //Check if this intent is from MoEngage platform or a GCM registration
        final boolean moengageIntent = (isFromMoEngagePlatform(intent)
                                        || (!TextUtils.isEmpty(action)
                                            && "com.google.android.c2dm.intent.REGISTRATION".equals(action)));
        // A registration action is routed to the worker even when its extras do not come from the
        // platform.
        if (moengageIntent)
        {
            if (DEBUG)
                Log.d(MoEHelper.TAG,
                    "PushGCMReceiverHook:onReceiveHook:handling notification or registration");
            // hand the intent to the push worker as a wakeful service
            final ComponentName comp = new ComponentName(
                    context.getPackageName(), MoEPushWorker.class.getName());
            // setComponent changes the caller's own intent, which now targets MoEPushWorker.
            // startWakefulService holds a wake lock that the worker must release when it finishes.
            WakefulBroadcastReceiver.startWakefulService(context,
                    (intent.setComponent(comp)));
            if (DEBUG)
                Log.d(MoEHelper.TAG,
                    "PushGCMReceiverHook:onReceiveHook:MoEngage GCM intent processed");
        }
        // True tells the caller that the intent was taken over here and needs no further handling.
        return moengageIntent;
    }
    
    /**
     * Track the self handled (Application Developer created) notifications.
     *
     * @param context - Application instance
     * @param intent - GCM intent to track.
     */
    @Deprecated
    public static void trackSelfHandledNotifications(final Context context, final Intent intent)
    {
        // The intent must not be null; its extras may be null and are passed on unchanged.
        final Bundle gcmExtras = intent.getExtras();
        trackSelfHandledNotifications(context, gcmExtras);
    }
    
    /**
     * Track the self handled (Application Developer created) notifications.
     *
     * @param context - Application instance
     * @param intentExtras - GCM intent extras to track
     */
    @Deprecated
    public static void trackSelfHandledNotifications(final Context context,
        final Bundle intentExtras)
    {
        if (DEBUG)
        {
            Log.d(MoEHelper.TAG,
                "PushGCMReceiverHook:trackSelfHandledNotifications:tracking self handled notifications");
        }
        final boolean moengageIntent = isFromMoEngagePlatform(intentExtras);
        if (moengageIntent)
        {
            // The flag is written into the caller's bundle, so it is still there after this call
            // returns.
            intentExtras.putBoolean("DEAL_WITH_NOTIFI_TRACKING", true);
            // The application context is used, so starting the service does not depend on the
            // lifetime of the passed context.
            final Intent trackerServiceIntent = new Intent(context.getApplicationContext(),
                MoEWorker.class);
            trackerServiceIntent.putExtras(intentExtras);
            WakefulBroadcastReceiver.startWakefulService(context.getApplicationContext(),
                trackerServiceIntent);
        }
    }
    
    /**
     * @param intent Intent object
     * @return flag, if the specified intent is from MoEngage Platform.
     */
    @Deprecated
    public static boolean isFromMoEngagePlatform(final Intent intent)
    {
        return isFromMoEngagePlatform(intent.getExtras());
    }
    
    /**
     * @param intentExtras GCM intent extras.
     * @return flag, if the specified intent is from MoEngage Platform.
     */
    @Deprecated
    public static boolean isFromMoEngagePlatform(@Nullable final Bundle intentExtras)
    {
        return MoEngageNotificationUtils.isFromMoEngagePlatform(intentExtras);
    }
    
    /**
     * Returns the source intent which has MoEngage relevant tag attached to it.
     *
     * @param theFinalIntent Intent
     * @param gcmIntentExtra Bundle GCM intent extras.
     *
     * @return Intent
     */
    @Deprecated
    public static Intent setMoEngageTagsToIntent(@NonNull final Intent theFinalIntent, 
        @Nullable final Bundle gcmIntentExtra)
    {
        if (DEBUG)
        {
            Log.d(MoEHelper.TAG,
                "PushGCMReceiverHook:setMoEngageTagsToIntent:setting moe tags to intent for tracking");
        }
        // On every rejection path the intent is returned unchanged, without tags.
        if (!isFromMoEngagePlatform(gcmIntentExtra))
        {
            Log.e(MoEHelper.TAG,
                "PushGCMReceiverHook:setMoEngageTagsToIntent:The notification was not sent from MoEngage Platform");
        } else if (gcmIntentExtra == null)
        {
            Log.e(MoEHelper.TAG,
                "PushGCMReceiverHook:setMoEngageTagsToIntent:GCM Intent extra payload was not passed, silently rejecting it");
        } else
        {
            //Check the action 
            final String action = theFinalIntent.getAction();
            // A VIEW intent is left untagged, since its click cannot be tracked.
            if ((action != null) && action.equals(Intent.ACTION_VIEW))
            {
                Log.e(MoEHelper.TAG,
                    "PushGCMReceiverHook:setMoEngageTagsToIntent:We cannot track if the notification opens a URL in browser");
            } else
            {
                final Bundle moengageExtras = MoEngageNotificationUtils.getMoEngageExtras(gcmIntentExtra);
                // Null or empty extras leave the intent as it is.
                if ((moengageExtras != null) && !moengageExtras.isEmpty())
                {
                    // Attach the MoEngage extras.
                    theFinalIntent.putExtras(moengageExtras);
                }
            }
        }
        return theFinalIntent;
    }
    
}
