package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * BroadcastReceiver for receiving intents from GCM (Google Cloud Messaging)
 * service. This is a wakeful broadcast receiver.
 * 
 */
@Deprecated
public class PushGcmBroadcastReceiver extends WakefulBroadcastReceiver
{

    /**
     * The system creates receivers through this public no-argument constructor.
     */
    public PushGcmBroadcastReceiver()
    {
        //Do Nothing
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // RESULT_OK is set only for intents the hook handled; for any other intent the result code
        // is left as it was.
        if (PushGCMReceiverHook.onReceiveHook(context, intent))
        {
            setResultCode(Activity.RESULT_OK);
        }
    }

}
