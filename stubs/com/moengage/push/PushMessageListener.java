/*
 * Shows each received push as a notification and then handles the tap on it. onMessagereceived
 * stamps the payload with its receive time and a notification id cut from that time, and keeps the
 * payload as JSON. It then posts the notification, whose tap opens PushTracker with those extras.
 * The later methods read the same extras back to cancel that notification, to log the click once
 * per receive time through shared preferences, and to start the web link, named activity or launch
 * screen.
 */
package com.moengage.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.activities.PushTracker;
import com.moe.pushlibrary.internal.MoEDAO;
import com.moe.pushlibrary.internal.MoEUtils;
import com.moengage.config.ConfigurationProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push library's PushMessageListener (apps may subclass it): shows a received
 * push as a notification ("gcm_title", "gcm_alert") whose tap opens PushTracker, keeps it for the
 * inbox, logs the click once per push, and opens the push's target ("gcm_webUrl" or
 * "gcm_activityName", else the app's launch screen).
 */
public class PushMessageListener {

    /** Time the push was received, in its extras from then on; it names the push when clicked. */
    public static final String KEY_RECEIVED_TIME = "MOE_MSG_RECEIVED_TIME";
    static final String KEY_NOTIFICATION_ID = "MOE_NOTIFICATION_ID";
    private static final String CHANNEL_ID = "moe_default_channel";
    private static final String KEY_LAST_CLICKED = "last_clicked_push";

    /** Runs on a worker thread. */
    public void onMessagereceived(Context context, Bundle payload) {
        long gtime = System.currentTimeMillis();
        int notificationId = (int) gtime;
        payload.putLong(KEY_RECEIVED_TIME, gtime);
        payload.putInt(KEY_NOTIFICATION_ID, notificationId);
        JSONObject message = new JSONObject();
        try {
            for (String key : payload.keySet()) {
                message.put(key, payload.get(key));
            }
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "PushMessageListener: payload", e);
        }
        MoEDAO.getInstance(context).addMessage(message, gtime, context);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = ConfigurationProvider.getInstance().getNotificationSmallIcon();
        Intent click = new Intent(context, PushTracker.class).putExtras(payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(payload.getString("gcm_title"))
                .setContentText(payload.getString("gcm_alert"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(notificationId, builder.build());
    }

    public void dismissNotificationAfterClick(Context context, Bundle extras) {
        if (extras.containsKey(KEY_NOTIFICATION_ID)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(extras.getInt(KEY_NOTIFICATION_ID));
        }
    }

    /** Logs a click on a push of the platform; the same push is logged only once. */
    public void logNotificationClicked(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!MoEngageNotificationUtils.isFromMoEngagePlatform(extras)) {
            return;
        }
        Object received = extras.get(KEY_RECEIVED_TIME);
        long gtime = received == null ? System.currentTimeMillis() : Long.parseLong(received.toString());
        SharedPreferences prefs = MoEUtils.getSharedPrefs(context);
        synchronized (PushMessageListener.class) {
            if (prefs.getLong(KEY_LAST_CLICKED, 0L) == gtime) {
                return;
            }
            prefs.edit().putLong(KEY_LAST_CLICKED, gtime).apply();
        }
        MoEHelper.getInstance(context).trackNotificationClicked(gtime);
    }

    public void onHandleRedirection(Activity activity, Bundle extras) {
        Intent target;
        if (extras.containsKey("gcm_webUrl")) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("gcm_webUrl")));
        } else if (extras.containsKey("gcm_activityName")) {
            target = new Intent().setClassName(activity, extras.getString("gcm_activityName"));
        } else {
            target = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (target == null) {
                return;
            }
        }
        activity.startActivity(target.putExtras(extras));
    }
}
