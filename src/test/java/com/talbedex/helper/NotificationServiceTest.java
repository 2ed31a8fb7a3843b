/*
 * Checks the timed notification service: a boot broadcast must start it, and its task must post
 * the event notification only when the clock is at that event's time. tickAt moves the system
 * clock to a given day, hour and minute and runs the task once directly, so no real waiting or
 * scheduling is involved.
 */
package com.talbedex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootBroadcastStartsTheService() {
        // The app's boot receiver must start NotificationService in response.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aTickPostsTheEventDueAtItsTimeOnly() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();

        // The tick on day 1 at 19:20 posts nothing.
        tickAt(controller, 1, 19, 20);
        assertEquals(0, shadowOf(manager).size());

        tickAt(controller, 2, 19, 10);
        // The tick on day 2 at 19:10 posts the event notification under this id, with the app icon
        // as its small icon.
        Notification n = shadowOf(manager).getNotification(538120193);
        assertEquals("Boss Dunia segera dimulai, hadiah berlimpah menunggu!", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
        controller.destroy();
    }

    private static void tickAt(ServiceController<NotificationService> controller, int day, int hour, int minute) {
        // the clock only moves forward
        Calendar c = Calendar.getInstance();
        // Days count from today; for example day 2 with hour 19 and minute 10 gives two days ahead
        // at 19:10:00.
        c.add(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        // task.run is called directly instead of waiting for its schedule, and the idle then runs
        // anything it posted.
        controller.get().task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
