/*
 * Starts NotificationService each time this receiver gets any broadcast, without checking the
 * intent's action; a start while the service runs reuses it.
 */
package com.talbedex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("----------------onReceive");
        Intent myServiceIntent = new Intent(context, NotificationService.class);
        context.startService(myServiceIntent);
    }
}
