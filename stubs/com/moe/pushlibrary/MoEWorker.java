package com.moe.pushlibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.moe.pushlibrary.internal.MoEController;
import com.moe.pushlibrary.internal.MoEDAO;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.utils.MoEHelperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push library's MoEWorker: sends the stored events when the data-sync alarm
 * fires (DEAL_WITH_SENDING_DATA), and records a self-handled notification's arrival
 * (DEAL_WITH_NOTIFI_TRACKING, started wakefully).
 */
public class MoEWorker extends IntentService {

    public MoEWorker() {
        super("MoEWorker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (intent.getBooleanExtra("DEAL_WITH_SENDING_DATA", false)) {
            MoEController.sendInteractionData(context);
        }
        if (intent.getBooleanExtra("DEAL_WITH_NOTIFI_TRACKING", false)) {
            try {
                JSONObject attrs = new JSONObject().put("gcm_campaign_id", intent.getStringExtra("gcm_campaign_id"));
                MoEDAO.getInstance(context).addEvent(new Event(MoEHelperUtils.getDatapointJSON("NOTIFICATION_RECEIVED_MOE", attrs)), context);
            } catch (JSONException e) {
                Log.e(MoEHelper.TAG, "MoEWorker: tracking notification", e);
            }
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
