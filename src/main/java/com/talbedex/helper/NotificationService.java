/*
 * Posts fixed daily reminders at set times. A daemon Timer fires every ten minutes, aligned to the
 * clock, and each tick sends a broadcast that the service's own registered receiver picks up. The
 * receiver then calls sendNotification for each of three reminder slots, and a slot posts only
 * when the current hour and minute match it. The timer and receiver are created in onCreate and
 * released in onDestroy.
 */
package com.talbedex.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class NotificationService extends Service {
	private Timer timer;

	/**
	 * Every reminder uses this ID, so a new notification replaces any earlier one still shown.
	 */
	private int NOTIFICATION_ID = 538120193;
	private Context mContext = this;
	/**
	 * Serves both as the broadcast action and as the notification channel's ID and name.
	 */
	private String ACTION_NAME = "NotiBroadcastReceiver";

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Intent mIntent = new Intent(ACTION_NAME);
			sendBroadcast(mIntent);
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
				System.out.println("---------------tui song");
				// send notice
				sendNotification(0, 12, 50, "Event Memancing segera dimulai, dapatkan hadiah Emas!");
				sendNotification(0, 19, 10, "Boss Dunia segera dimulai, hadiah berlimpah menunggu!");
				sendNotification(0, 21, 0, "Bonus EXP Konvoi dimulai, ayo jangan sampai ketinggalan!");
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("NotificationService", "onCreate");
		
		Time time = new Time();
		time.setToNow();
		int minute = time.minute;
		int hour = time.hour;
		int sec = time.second;
		
		// delay until the next full ten-minute mark
		int s = minute % 10 * 60 + sec;
		// Example: at 14:37:20, s = 7*60+20 = 440 seconds past the mark, so the first tick waits
		// 600-440 = 160 s until 14:40:00. Exactly on a mark the delay is 0.
		if(s != 0) s = 600 - s;
		
		// true makes the timer thread a daemon; after the first delay, ticks repeat every 600 000
		// ms.
		timer = new Timer(true);
		timer.schedule(task, s * 1000, 10 * 60 * 1000);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void sendNotification(int day, int hour, int min, String text) {
		
		Time time = new Time();
		time.setToNow();
		int minute = time.minute;
		int currentHour = time.hour;
		int weekDay = time.weekDay;
		// Only a call made inside the target minute posts, so a tick must fall within hour:min for
		// that reminder to appear.
		if (currentHour != hour || minute != min) return;

		NotificationManager manager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a channel is required; creating a channel with an existing ID does not
		// add a duplicate, so repeating the call on each post is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(ACTION_NAME, ACTION_NAME, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, ACTION_NAME);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(mContext.getApplicationInfo().icon).setContentText(text);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
