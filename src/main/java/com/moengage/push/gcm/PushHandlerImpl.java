/*
 * Connects Google Cloud Messaging and Instance ID to PushManager. It gets or deletes a push token
 * and routes incoming registration and message intents or bundles. Token retrieval uses the
 * Instance ID API when MoEHelperUtils.canUseInstanceID() allows it and otherwise falls back to
 * GoogleCloudMessaging. A successful token is passed to PushManager.refreshToken, and a failure
 * schedules a later device-registration call through MoEController. Payloads go straight to
 * PushManager's message listener when already off the main thread, and to the MoEPushWorker
 * service when called on the main thread.
 */
package com.moengage.push.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.internal.MoEController;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.config.ConfigurationProvider;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.PushManager;

public class PushHandlerImpl implements PushManager.PushHandler {

    /**
     * Read once when the class loads, so changing the debug setting afterwards does not change
     * logging in this class.
     */
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();

    private final String SENDER_ID = "SENDER_ID";

    @Override
    public String registerForGCM(Context context) {

        return registerForPushToken(context);
    }

    @Override
    public void handleGCMPayload(Context context, Intent intent) {
        // pass control to push manager

        handlePushPayload(context, intent);
    }

    @Override
    public void handleGCMPayload(Context context, Bundle gcmDataBundle) {
        // pass control to push manager
        handlePushPayload(context, gcmDataBundle);
    }

    @Override
    public String registerForPushToken(Context context) {
        // The registered flag is cleared before any attempt, so every path through this method
        // that returns null leaves it false.
        ConfigurationProvider provider = ConfigurationProvider.getInstance();
        // set registered to false before making call again
        provider.setDeviceRegistered(context, false);
        String regid = null;
        // Both branches make blocking token calls (InstanceID.getToken or
        // GoogleCloudMessaging.register) that wait on the server's reply.
        if (MoEHelperUtils.canUseInstanceID()) {
            // if instance ID can be used
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : registerForGCM will use instance ID");
            InstanceID instanceID = InstanceID.getInstance(context);

            try {
                // The token is requested for the configured sender ID with scope "GCM". A null or
                // empty token falls through to the final return null without scheduling a retry,
                // unlike the exception path.
                regid = instanceID.getToken(provider.getSenderIdIfAny(context), "GCM", null);

                if (!TextUtils.isEmpty(regid)) {
                    // refresh token
                    PushManager.getInstance(context).refreshToken(context, regid);
                    return regid;
                }

            } catch (Exception e) {
                // schedule device registration
                MoEController.scheduleDeviceRegistrationCall(context);
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "PushHandlerImpl : registerForGCM ", e);

            }
        } else {
            // GCM registration
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : registerForGCM is not using instance ID");
            try {
                // get sender ID from config
                String senderId = provider.getSenderIdIfAny(context);
                // With no configured sender ID the legacy path returns null at once, with no retry
                // scheduled and no refreshToken call.
                if (TextUtils.isEmpty(senderId)) {
                    return null;
                }

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                regid = gcm.register(senderId);

                // refresh token
                PushManager.getInstance(context).refreshToken(context, regid);
                return regid;

            } catch (Exception e) {
                // schedule device registration
                MoEController.scheduleDeviceRegistrationCall(context);

                if (DEBUG)
                    Log.e(MoEHelper.TAG, "PushHandlerImpl:registerForGCM ", e);

            }
        }

        // Reached after a caught exception in either branch or an empty Instance ID token.
        return null;
    }

    @Override
    public void handlePushPayload(Context context, Bundle gcmPayload) {

        // A null bundle is ignored, and so is a call made on the main thread; only a
        // background-thread call reaches the message listener.
        if (gcmPayload != null && Looper.myLooper() != Looper.getMainLooper()) {

            PushManager.getInstance(context).getMessageListener()
                    .onMessagereceived(context, gcmPayload);

        }

    }

    @Override
    public void handlePushPayload(Context context, Intent gcmIntent) {

        if (gcmIntent != null) {

            String action = gcmIntent.getAction();
            // Registration broadcasts carry the new token in the "registration_id" extra; any
            // other action is treated as a possible message.
            if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
                String token = gcmIntent.getStringExtra("registration_id");

                // check if this is on the main thread
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // On the main thread the token is handed to MoEPushWorker with
                    // REQ_REGISTRATION set instead of calling refreshToken here; off the main
                    // thread refreshToken runs inline.
                    Intent serviceIntent = new Intent(context, MoEPushWorker.class);
                    serviceIntent.putExtra("registration_id", token);
                    serviceIntent.putExtra(MoEPushWorker.REQ_REGISTRATION, true);
                    context.startService(serviceIntent);
                }

                else
                    PushManager.getInstance(context).refreshToken(context, token);

            } else {

                Bundle extras = gcmIntent.getExtras();

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // Only MESSAGE_TYPE_MESSAGE with non-empty extras is processed, so other message
                // types and intents without extras do nothing.
                String messageType = gcm.getMessageType(gcmIntent);

                if (extras != null && !extras.isEmpty()) {

                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                        // check if this is on the main thread
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            // The incoming intent is retargeted at MoEPushWorker and started as a
                            // wakeful service, which holds a wake lock while the worker runs; the
                            // extras travel on the same intent.
                            ComponentName comp = new ComponentName(context.getPackageName(),
                                    MoEPushWorker.class.getName());

                            gcmIntent.setComponent(comp);
                            WakefulBroadcastReceiver.startWakefulService(context, gcmIntent.setComponent(comp));
                        } else {
                            PushManager.getInstance(context).getMessageListener()
                                    .onMessagereceived(context, extras);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void deleteGCMToken(Context context, String senderId) {
        ConfigurationProvider provider = ConfigurationProvider.getInstance();
        if (MoEHelperUtils.canUseInstanceID()) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : delete token will use instance ID");
            InstanceID instanceID = InstanceID.getInstance(context);

            try {
                // A null senderId falls back to the configured one, and the token with the same
                // "GCM" scope used at registration is deleted.
                if (senderId == null)
                    senderId = provider.getSenderIdIfAny(context);

                instanceID.deleteToken(senderId, "GCM");

            } catch (Exception e) {
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "PushHandlerImpl : delete GCM Token ", e);

            }
        } else {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "PushHandlerImpl : delete token is not using instance ID");
            try {
                if (senderId == null)
                    senderId = provider.getSenderIdIfAny(context);

                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // unregister drops the app's whole registration, and then the stored token is
                // cleared; only this legacy branch clears the stored token.
                gcm.unregister();

                // clean up GCM token from device

                provider.setGCMToken(context, null);
            } catch (Exception e) {
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "PushHandlerImpl:unregister() for GCM ", e);

            }
        }
    }
}
