/*
 * Receives push broadcasts, lets PushGCMReceiverHook process them, and sets the broadcast result
 * to OK only when the hook reports that it handled the intent.
 */
package com.moengage.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.moe.pushlibrary.PushGCMReceiverHook;

public class MoEngagePushReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (PushGCMReceiverHook.onReceiveHook(context, intent)) {

            // consume broadcast
            setResultCode(Activity.RESULT_OK);
        }

    }

}
