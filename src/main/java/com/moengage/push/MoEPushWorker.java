/*
 * Runs on the IntentService worker thread and routes each intent by its extras. A registration
 * request refreshes a supplied token or asks the push handler for a new one when Play services are
 * available, and otherwise adds the device through APIManager once. A deletion request passes an
 * optional sender id to the handler, and any other intent is handled as a push payload. All of
 * this work goes through the push handler of the PushManager singleton.
 */
package com.moengage.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.internal.APIManager;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.config.ConfigurationProvider;

/**
 * Helper service will process the registration and payload handling.
 *
 */
public class MoEPushWorker extends IntentService {

    /**
     * Key to identify registration request
     */
    public static final String REQ_REGISTRATION = "MOE_REG_REQ";

    /**
     * Key to identify token deletion request
     */
    public static final String REQ_DELETE_TOKEN = "MOE_DEL_TOK";

    /**
     * Read once when the class is initialised, so a later change to the debug setting does not
     * affect this service's logging.
     */
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();

    public MoEPushWorker() {
        // IntentService uses this name for its worker thread.
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (DEBUG) {
                MoEHelperUtils.dumpIntentExtras(intent);
                Log.d(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: -------------------");
            }
            // Registration is checked before deletion, so an intent that carries both keys is
            // handled only as a registration.
            if (intent.hasExtra(REQ_REGISTRATION)) {
                if (DEBUG) {
                    Log.d(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: Registration request");
                }
                ConfigurationProvider provider = ConfigurationProvider.getInstance();
                if (provider.checkPlayServices(getApplicationContext())) {
                    // Check if called as result to refresh TokenEntry
                    if (intent.hasExtra("registration_id")) {
                        // A "registration_id" extra means a token was already delivered, so it is
                        // passed on instead of requesting a new one.
                        PushManager.getInstance(getApplicationContext()).
                                refreshToken(getApplicationContext(),
                                        intent.getStringExtra("registration_id"));
                    } else {
                        String token = PushManager.getInstance(getApplicationContext())
                                .getPushHandler().registerForPushToken(getApplicationContext());

                        if (DEBUG) {
                            Log.d(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: Register for GCM with token: " + token);
                        }
                    }
                } else {
                    //Even if we are not sending device details we should add the device
                    if (!provider.isDeviceRegistered(getApplicationContext())) {
                        if (DEBUG) {
                            Log.d(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: No Play services");
                        }
                        // The flag is set only after addDevice returns, so if addDevice throws,
                        // the flag stays false and the next registration request without Play
                        // services tries again.
                        APIManager.addDevice(getApplicationContext());
                        provider.setDeviceRegistered(getApplicationContext(), true);
                    }
                }
            } else if (intent.hasExtra(REQ_DELETE_TOKEN)) {
                if (DEBUG) {
                    Log.d(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: GCM Token Deletion request");
                }
                // Stays null when no SENDER_ID extra is present, and the handler receives that
                // null.
                String senderId = null;
                // getExtras is non-null here because hasExtra(REQ_DELETE_TOKEN) was true.
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("SENDER_ID")) {
                    senderId = bundle.getString("SENDER_ID");
                }
                PushManager.getInstance(getApplicationContext())
                        .getPushHandler().deleteGCMToken(getApplicationContext(), senderId);
            } else {
                // Every intent that carries neither request key lands here and is treated as a
                // push payload.
                if (DEBUG) {
                    Log.d(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: Handle payload");
                }
                PushManager.getInstance(getApplicationContext()).
                        getPushHandler().handlePushPayload(getApplicationContext(), intent);
                // Only payload intents are released here; registration and token-deletion intents
                // return without calling completeWakefulIntent. If an exception is thrown earlier,
                // the catch below releases it instead.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(MoEHelper.TAG, "MoEPushWorker#onHandleIntent: Handle payload", e);
            }
            // This releases the wakeful intent for every branch that throws, registration and
            // deletion included.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
