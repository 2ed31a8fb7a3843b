/*
 * Drives the push library through GCM-style broadcasts, notification taps, geofence intents,
 * in-app fetches and event syncs, then checks what reaches a local PushServer and the library's
 * stored events. Each setUp starts the server, points the static APIManager.BASE_URL at it, and
 * binds MoEService in-process, so a library call that binds to that service gets a live binder.
 * The library hands work to IntentServices and other loopers, so the helpers run that work to
 * completion before any assertion: runService calls onHandleIntent on its own thread and then
 * drain idles every looper. HostActivity plays the host screen, forwarding lifecycle calls to
 * MoEHelper and collecting self-handled in-app messages.
 */
package com.moe.pushlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.moe.pushlibrary.activities.PushTracker;
import com.moe.pushlibrary.internal.APIManager;
import com.moe.pushlibrary.internal.InAppManager;
import com.moe.pushlibrary.internal.MoEDAO;
import com.moe.pushlibrary.internal.MoEService;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moengage.config.ConfigurationProvider;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.PushManager;

import local.push.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {

    /**
     * Action of the GCM broadcast that carries a push payload; receivePush and the negative case
     * both send it.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Action of the GCM broadcast that carries a new registration_id token.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private Application app;
    private PushServer server;
    /**
     * Kept so tearDown destroys the same MoEService instance whose binder setUp registered.
     */
    private ServiceController<MoEService> service;

    /** A game screen forwarding its lifecycle to MoEHelper, as the SDK's MoEngage channel does. */
    public static class HostActivity extends Activity implements InAppManager.CustomInAppCallback {
        /**
         * Created in onCreate, so the onStart, onResume and onStop forwards rely on the normal
         * lifecycle order to find it non-null.
         */
        MoEHelper helper;
        /**
         * Every message the library hands to showInAppMessage, in arrival order; the in-app test
         * expects exactly one.
         */
        final List<InAppMessage> inApps = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            helper = new MoEHelper(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            helper.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            helper.onResume(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            helper.onStop(this);
        }

        @Override
        public boolean showInAppMessage(InAppMessage message) {
            inApps.add(message);
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer().start();
        // BASE_URL is static, so it is set again before each test to the fresh server's URL.
        APIManager.BASE_URL = server.url();
        service = Robolectric.buildService(MoEService.class).create();
        // Registers MoEService's binder for its component, so a bindService call from the library
        // for that component connects to this in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MoEService.class), service.get().onBind(null));
        new MoEHelper(app); // the SDK builds it at start
        // Settles the start-up work so each test begins with no pending messages.
        drain();
    }

    @After
    public void tearDown() {
        // Pending work runs first so it does not reach a destroyed service or a stopped server.
        drain();
        service.destroy();
        server.stop();
    }

    /** Runs the main looper and the library's worker threads until the work settles. */
    private static void drain() {
        // Eight passes let work that hops back and forth between the main looper and worker
        // loopers settle; a chain needing more rounds would be left pending.
        for (int pass = 0; pass < 8; pass++) {
            shadowMainLooper().idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Skips the main looper, which was idled just above, and loopers whose threads
                // have ended.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Runs onHandleIntent on a worker thread, as Android does (Robolectric would use the main thread). */
    private static <T extends IntentService> void runService(Class<T> type, Intent intent) throws InterruptedException {
        T service = Robolectric.buildIntentService(type, intent).create().get();
        // onHandleIntent is protected, hence the reflective call; join makes the work finish
        // before drain runs whatever it posted.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent)));
        worker.start();
        worker.join();
        drain();
    }

    /** Sends an ordered broadcast as GCM does; returns the final result code. */
    private int sendGcmBroadcast(Intent intent) {
        // Stays Integer.MIN_VALUE if the final receiver never runs, which makes any result-code
        // assertion fail.
        final int[] result = {Integer.MIN_VALUE};
        // Clears earlier starts so getNextStartedService afterwards returns what this broadcast
        // started.
        shadowOf(app).clearStartedServices();
        // setPackage limits delivery to this app's receivers; the anonymous receiver is the final
        // receiver and reads the code left by the receivers before it, with 0 as the initial code.
        app.sendOrderedBroadcast(intent.setPackage(app.getPackageName()), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                result[0] = getResultCode();
            }
        }, null, 0, null, null);
        // Delivers the broadcast, final receiver included, before the result is read.
        shadowMainLooper().idle();
        return result[0];
    }

    private Notification receivePush(Bundle payload) throws InterruptedException {
        // The library's receiver must set RESULT_OK and start MoEPushWorker, which then runs on
        // its own thread.
        assertEquals(Activity.RESULT_OK, sendGcmBroadcast(new Intent(RECEIVE).putExtras(payload)));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MoEPushWorker.class.getName(), started.getComponent().getClassName());
        runService(MoEPushWorker.class, started);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Returns the most recently posted notification; with none posted, get(-1) throws.
        return posted.get(posted.size() - 1);
    }

    private static Bundle push(String title, String text) {
        Bundle payload = new Bundle();
        // The push_from marker plus campaign, title and alert keys; the first test shows that a
        // RECEIVE broadcast without them gets code 0 and starts nothing.
        payload.putString("push_from", "moengage");
        payload.putString("gcm_campaign_id", "camp-1");
        payload.putString("gcm_title", title);
        payload.putString("gcm_alert", text);
        return payload;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<JSONObject> storedEvents(String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Reads at most 100 batched rows; getString throws if a row's details have no name.
        for (Event event : MoEDAO.getInstance(app).getBatchedInteactionData(100, app)) {
            JSONObject datapoint = new JSONObject(event.details);
            if (name.equals(datapoint.getString("name"))) {
                found.add(datapoint.getJSONObject("attrs"));
            }
        }
        return found;
    }

    private static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Adds a package under the Play services name to the shadow package manager; the two
        // registration tests that start the worker without a broadcast call this first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    private Intent nextStartedWorker() {
        Intent started;
        // Consumes started services in order, skipping any other service, until a MoEPushWorker
        // start is found.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (MoEPushWorker.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("MoEPushWorker not started");
    }

    private JSONObject serverDevice() {
        // Exactly one device must have reached the server before its record is returned.
        assertEquals(1, server.devices().size());
        return server.devices().values().iterator().next();
    }

    @Test
    public void platformPushBecomesNotificationOtherIntentIsLeftAlone() throws Exception {
        Notification notification = receivePush(push("Weekend sale", "All gems half price"));
        assertEquals("Weekend sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All gems half price", notification.extras.getString(Notification.EXTRA_TEXT));
        // The wake lock taken for the push must be released by the time the worker is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A RECEIVE broadcast without the marker keys keeps result code 0 and starts no service.
        assertEquals(0, sendGcmBroadcast(new Intent(RECEIVE).putExtra("gcm_alert", "not ours")));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationTapLogsClickOnceAndRedirectsOrRunsAction() throws Exception {
        Bundle payload = push("Gift", "Open to claim");
        // Names the screen the tap should open.
        payload.putString("gcm_activityName", HostActivity.class.getName());
        // The saved Intent inside the notification's content PendingIntent is what a tap would
        // deliver.
        Intent tap = shadowOf(receivePush(payload).contentIntent).getSavedIntent();
        ActivityController<PushTracker> tracker = Robolectric.buildActivity(PushTracker.class, tap).setup();
        drain();
        // PushTracker finishes after handling the tap and cancels the notification.
        assertTrue(tracker.get().isFinishing());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), landing.getComponent().getClassName());
        // the landing screen sees the same push in its extras: still one click
        Robolectric.buildActivity(HostActivity.class, landing).setup();
        drain();
        assertEquals(1, storedEvents("NOTIFICATION_CLICKED_MOE").size());
        // Opening the push also leaves no unread messages.
        assertEquals(0, MoEDAO.getInstance(app).getUnreadMessageCount(app));

        Bundle action = push("Shop", "New items");
        // The m_nav action with a uri in action_payload makes the tap open that uri, seen as the
        // started activity's data.
        action.putString("action_tag", "m_nav");
        action.putString("action_payload", "{\"uri\":\"https://shop.example/new\"}");
        Robolectric.buildActivity(PushTracker.class, shadowOf(receivePush(action).contentIntent).getSavedIntent()).setup();
        assertEquals("https://shop.example/new", shadowOf(app).getNextStartedActivity().getDataString());

        Bundle legacy = push("Shop", "Old items");
        legacy.putString("action_tag", "m_nav");
        // The same action with its payload under gcm_action instead; the tap must open this uri
        // too.
        legacy.putString("gcm_action", "{\"uri\":\"https://shop.example/old\"}");
        Robolectric.buildActivity(PushTracker.class, shadowOf(receivePush(legacy).contentIntent).getSavedIntent()).setup();
        assertEquals("https://shop.example/old", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void registrationBroadcastTokenIsStoredAndSent() throws Exception {
        // The registration broadcast also ends with RESULT_OK and starts the worker, which stores
        // the token and sends it.
        assertEquals(Activity.RESULT_OK, sendGcmBroadcast(new Intent(REGISTRATION).putExtra("registration_id", "token-42")));
        runService(MoEPushWorker.class, shadowOf(app).getNextStartedService());
        assertEquals("token-42", ConfigurationProvider.getInstance().getGCMToken(app));
        assertTrue(ConfigurationProvider.getInstance().isDeviceRegistered(app));
        assertEquals("token-42", serverDevice().optString("push_id"));
    }

    @Test
    public void registrationHandedOnFromMainThreadKeepsToken() throws Exception {
        installPlayServices();
        shadowOf(app).clearStartedServices();
        // Passes the registration intent to the push handler directly from the test thread, the
        // main looper's thread, rather than by broadcast.
        PushManager.getInstance(app).getPushHandler().handleGCMPayload(app, new Intent(REGISTRATION).putExtra("registration_id", "token-7"));
        // Other services may have been started as well, so the worker start is searched for.
        runService(MoEPushWorker.class, nextStartedWorker());
        assertEquals("token-7", ConfigurationProvider.getInstance().getGCMToken(app));
    }

    @Test
    public void controllerRegistrationRequestGetsTokenAndSendsDevice() throws Exception {
        installPlayServices();
        runService(MoEPushWorker.class, nextStartedWorker()); // started by MoEController when bound
        String token = ConfigurationProvider.getInstance().getGCMToken(app);
        // This token comes from the registration flow itself, so only its presence and its arrival
        // at the server are checked.
        assertNotNull(token);
        assertTrue(ConfigurationProvider.getInstance().isDeviceRegistered(app));
        assertEquals(token, serverDevice().optString("push_id"));
        assertEquals("LOCALPUSHAPP", serverDevice().optString("app_id"));
    }

    @Test
    public void geofenceTransitionIsRegisteredErrorIsDropped() throws Exception {
        // An exit transition for two geofence ids; the server must get one hit per id, in the
        // order given.
        runService(GeofenceIntentService.class, new Intent(app, GeofenceIntentService.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Arrays.asList("mall", "station"))));
        // An intent carrying only an error code; it must add no hit and log the status name under
        // MoEHelper.TAG.
        runService(GeofenceIntentService.class, new Intent(app, GeofenceIntentService.class)
                .putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));

        List<JSONObject> hits = server.geofenceHits();
        assertEquals(2, hits.size());
        assertEquals("mall", hits.get(0).getString("geo_id"));
        assertEquals("station", hits.get(1).getString("geo_id"));
        // Only the second hit's transition is checked; both hits come from the same event.
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, hits.get(1).getInt("transition"));
        assertTrue(ShadowLog.getLogsForTag(MoEHelper.TAG).stream().anyMatch(l -> l.msg.contains("GEOFENCE_NOT_AVAILABLE")));
    }

    @Test
    public void selfHandledInAppReachesCallbackShownAndClickTracked() throws Exception {
        // Queues a self-handled in-app on the server before the host screen starts; setDoOutput
        // turns the request into a POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/v1/inapps").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write("{\"app_id\":\"LOCALPUSHAPP\",\"type\":\"self\",\"content\":\"Daily bonus\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());

        // Starting HostActivity makes the library fetch in-apps and pass the self-handled one to
        // showInAppMessage.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        drain();
        assertEquals(1, host.inApps.size());
        InAppMessage inApp = host.inApps.get(0);
        assertEquals("Daily bonus", inApp.content);
        // Both the shown and the clicked events must carry the message's campaign id.
        InAppManager.getInstance().trackInAppClicked(app, inApp);
        drain();
        assertEquals(inApp.cid, storedEvents("IN_APP_SHOWN").get(0).getString("gcm_campaign_id"));
        assertEquals(inApp.cid, storedEvents("IN_APP_CLICKED").get(0).getString("gcm_campaign_id"));
    }

    @Test
    public void trackedEventIsSentWhenAppLeavesForegroundThenRemoved() throws Exception {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        drain();
        // level_up with a level attribute of 7 is stored locally first.
        host.get().helper.trackEvent("level_up", new PayloadBuilder().putAttrInt("level", 7).build());
        drain();
        // Leaving the foreground schedules a MoEWorker sync alarm.
        host.pause().stop();
        drain();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent sync = null;
        // Scans all scheduled alarms for one whose PendingIntent targets MoEWorker; when several
        // match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (MoEWorker.class.getName().equals(intent.getComponent().getClassName())) {
                sync = intent;
            }
        }
        // Running the sync must send the event to the server and then empty the local batch.
        runService(MoEWorker.class, sync);

        JSONObject sent = server.events().stream().filter(e -> "level_up".equals(e.optString("name"))).findFirst().get();
        assertEquals(7, sent.getJSONObject("attrs").getInt("level"));
        assertTrue(MoEDAO.getInstance(app).getBatchedInteactionData(100, app).isEmpty());
    }
}
