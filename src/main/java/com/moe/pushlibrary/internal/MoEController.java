/*
 * Acts as the app-side front end of the library. It binds to MoEService and turns app calls such
 * as events, lifecycle callbacks, in-app checks and token changes into Messages sent through a
 * Messenger. Messages are held in a static queue while the service is unbound or a logout runs,
 * and are replayed when the connection arrives or a device-added broadcast is received. Results
 * come back as local broadcasts to a receiver that is registered in onStart; it shows in-apps
 * through the InAppListener or keeps one for the next screen. Static helpers upload stored events
 * in batches, clean up on logout, and set alarms for delayed data sync and for registration
 * retries with a doubling delay.
 */
package com.moe.pushlibrary.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.MoEWorker;
import com.moe.pushlibrary.PayloadBuilder;
import com.moe.pushlibrary.exceptions.APIFailedException;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.models.PromotionalMessage;
import com.moe.pushlibrary.providers.MoEDataContract;
import com.moe.pushlibrary.utils.MoEHelperUtils;
import com.moengage.config.ConfigurationProvider;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.MoEngageNotificationUtils;
import com.moengage.push.PushManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade of this library.
 * Has all methods which can be called from client application and performs book keeping on behalf of their instances
 *
 */
public final class MoEController {
    /**
     * Read once when the class loads; it only gates the verbose logging.
     */
    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();

    /**
     * Static, so it is shared by every controller instance. Each entry is a Runnable that calls
     * sendMessage again with the same held Message, so a replay passes through the logout and
     * binding checks again and can be queued again.
     */
    private static ConcurrentLinkedQueue<Runnable> pendingQueue = new ConcurrentLinkedQueue<Runnable>();
    /**
     * Key of the int extra in result broadcasts. mResultReceiver reads it and
     * cancelRegistrationFallback writes it; a missing key reads as 0, which matches none of the
     * codes below.
     */
    static final String EXTRAS_RESULT_CODE = "extra_result_code";

    /**
     * Action of the local broadcasts that carry service results; mResultFilter is built from it.
     */
    static final String ACTION_PROCESS_RESULT = "com.moe.pushlibrary.internal.result.receiver";

    /**
     * Smart and install results are shown without updating the last-shown time and are not treated
     * as regular when missed. General results must also pass shouldShowInapp. Device-added flushes
     * the queue, and self-handled results go straight to the callback.
     */
    static final int RESULT_CODE_SHOW_SMART_INAPP = 1;
    static final int RESULT_CODE_SHOW_GENERAL_INAPP = 2;
    static final int RESULT_CODE_SHOW_INSTALL_INAPP = 3;
    static final int RESULT_CODE_DEVICE_ADDED = 4;
    static final int RESULT_CODE_FOUND_SELF_HANDLED_INAPP = 5;

    /**
     * The receiver shows a non-self-handled in-app only while this is true; onStart sets it.
     */
    private boolean mActivityVisible = false; //whether activity is in foreground or background
    private MoEHelper.InAppListener mInAppCallback;

    /**
     * True from onServiceConnected until a disconnect or the unbind in onStop. sendMessage queues
     * instead of sending while it is false.
     */
    boolean mBound;
    /**
     * Stops a second bindService call while the first connection is still pending;
     * onServiceConnected clears it.
     */
    private boolean bindInProgress = false;
    /**
     * Per instance and set by fetchInAppMessages, so the first onStart of a new controller always
     * fetches.
     */
    private boolean wasServerSyncDone = false;

    /**
     * Wraps the service binder. It is used only while mBound is true.
     */
    private Messenger mService = null;
    private String mCurrActivityName = null;//current activity name
    /**
     * Static, so the last constructed controller's value is the one visible to everyone.
     */
    static String mSenderId;

    /**
     * Receives the asynchronous outcome of the bindService call made in bindMoEService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = new Messenger(service);

            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEController:Service connected");
            // Runs while mBound is still false, so a message it sends here is queued:
            // bindMoEService returns early because bindInProgress is still true. The
            // processPendingQueue call below then sends it.
            checkAndAddDevice();
            bindInProgress = false;
            mBound = true;
            // Now that mService is set and mBound is true, requests queued while unbound can go
            // out in order.
            processPendingQueue();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEController:Service disconnected");
            // Clearing both makes later sendMessage calls queue and bind again instead of using a
            // dead Messenger.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Replayed and cleared by the next onStart; a later suppressed in-app overwrites it.
     */
    private InAppMessage missedInApp = null; //InApp missed because in-apps were suppressed for the screen
    private boolean isSkippedInAppRegular = true;//If missed inapp was a regular one (not smart or install)

    private MoEHelper.MoEContextWrapperBase contextWrapperBase;

    /**
     * Assigned only by the constructor when a context is available; instance methods that read it
     * rely on that construction having succeeded.
     */
    ConfigurationProvider configProvider;

    /**
     * This flag define whether any Logout API is in progress or not.
     */
    public static boolean logoutInProgress = false;

    /**
     * This flag define whether pending queue should be flushed before the next message is sent
     */
    public static boolean flushRequired = false;

    /**
     * If the wrapper or its app context is null, nothing is assigned and no binding starts. The
     * provider is initialised before binding so that provider reads done after the connection, as
     * in checkAndAddDevice, find it ready.
     */
    public MoEController(MoEHelper.MoEContextWrapperBase contextWrapperBase, MoEHelper.InAppListener inAppDialogCallback) {
        if (contextWrapperBase != null) {
            Context context = contextWrapperBase.getAppContext();
            if (context != null) {
                this.mInAppCallback = inAppDialogCallback;
                this.contextWrapperBase = contextWrapperBase;
                configProvider = ConfigurationProvider.getInstance();
                configProvider.init(context);
                // Binding is asynchronous; its result arrives in mConnection.
                bindMoEService();
                mSenderId = configProvider.getSenderIdIfAny(context);
            }
        }
    }

    public final void setInAppListener(MoEHelper.InAppListener callback) {
        this.mInAppCallback = callback;
    }

    /**
     * Every context lookup in this class, including bind and unbind, goes through this wrapper.
     */
    public final void setAppBaseContextWrapper(MoEHelper.MoEContextWrapperBase baseContextWrapper) {
        this.contextWrapperBase = baseContextWrapper;
    }

    /**
     * Only forwards the service name to the configuration provider.
     */
    @Deprecated
    public static void bypassPushNotifications(Context con, String intentServiceName) {
        ConfigurationProvider.getInstance().setPassGcmIntentServiceName(con, intentServiceName);
    }

    /**
     * With GCM registration turned off in config, message code 2 is sent only when a token is
     * already stored and the device is not yet registered. Otherwise an unregistered device gets a
     * MoEPushWorker registration request. Any exception is swallowed and logged only in debug
     * builds.
     */
    private void checkAndAddDevice() {
        try {
            Context context = contextWrapperBase.getAppContext();
            if (configProvider.isGCMRegistrationDisabled(context)) {
                if (!TextUtils.isEmpty(configProvider.getGCMToken(context)) && !configProvider.isDeviceRegistered(context)) {
                    sendMessage(Message.obtain(null, 2, null));
                }
            } else {
                if (!configProvider.isDeviceRegistered(context)) {
                    // Set before the worker starts, so scheduleDeviceRegistrationCall skips its
                    // retry alarm while this attempt is pending; cancelRegistrationFallback clears
                    // it.
                    MoEUtils.setRegistrationScheduled(context, true);
                    Intent registrationIntent = new Intent(context, MoEPushWorker.class);
                    registrationIntent.putExtra(MoEPushWorker.REQ_REGISTRATION, true);
                    context.startService(registrationIntent);
                }
            }
        } catch (Exception excp) {
            if (DEBUG)
                Log.e(MoEHelper.TAG, "MoEController:checkAndAddDevice", excp);
        }
    }

    /**
     * Runs queued requests in FIFO order while the service stays bound. The iteration count is
     * fixed from the queue size on entry, so entries that a replayed sendMessage puts back, for
     * example during logout, cannot keep the loop going indefinitely.
     */
    private void processPendingQueue() {
        if (!pendingQueue.isEmpty()) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEController:Found pending tasks, Total count: " + pendingQueue.size());
            for (int i = pendingQueue.size(); i >= 0; i--) {
                // Stopping at once keeps the remaining entries in the queue, in their order, for
                // the next flush.
                if (!mBound) {
                    break;
                } else {
                    // poll returns null if the queue was emptied in the meantime, which the check
                    // below covers.
                    Runnable exec = pendingQueue.poll();
                    if (exec != null) {
                        exec.run();
                    }
                }
            }
        }
    }

    /**
     * The order of checks is: a pending flush first, then hold everything during logout, then bind
     * and queue if unbound, else send now. A RemoteException is only logged, and that message is
     * not queued again.
     */
    private void sendMessage(final Message msgToSend) {
        if (flushRequired) {
            // Cleared before flushing because each replayed entry calls sendMessage again; left
            // set, every replay would start a nested flush.
            flushRequired = false;
            processPendingQueue();
        }
        if (logoutInProgress) {
            // Held even when bound, so nothing reaches the service until handleLogout sets
            // flushRequired and a later sendMessage flushes.
            addRequestToQueue(msgToSend);
        } else {
            if (!mBound) {
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "MoEController:sendMessage --> Service not bound");
                // A no-op while a bind is already pending; the queued message goes out from
                // onServiceConnected.
                bindMoEService();
                addRequestToQueue(msgToSend);
            } else {
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "MoEController:sendMessage --> Dispatching task to worker: " + msgToSend.what);
                try {
                    mService.send(msgToSend);
                } catch (RemoteException e) {
                    Log.e(MoEHelper.TAG, "MoEController:sendMessage", e);
                }
            }
        }
    }

    /**
     * A null message is ignored. The same Message object is kept and sent again on replay.
     */
    private void addRequestToQueue(final Message msgToSend) {
        if (null != msgToSend) {
            if (DEBUG) {
                Log.e(MoEHelper.TAG, "MoEController:addRequestToQueue --> Adding msg: " + msgToSend.what + " to queue; is logout in progess: "
                        + logoutInProgress);
            }
            pendingQueue.add(new Runnable() {
                @Override
                public void run() {
                    sendMessage(msgToSend);
                }
            });
        }
    }

    /**
     * Sends message code 11; any in-app found comes back through mResultReceiver.
     */
    public final void checkForInAppMessages() {
        if (DEBUG)
            Log.d(MoEHelper.TAG, "MoEController:checkForInAppMessages: Check in app messages");
        Message msg = Message.obtain(null, 11);
        sendMessage(msg);
    }

    /**
     * Initializes the instance with the user appId and user senderId
     *
     * @param senderId The GCM senderId from the Google API Console.
     * @param appId    user appId for MoEngage account.
     */
    public final void initialize(String senderId, String appId) {
        // If the app context is null the call does nothing.
        Context mContext = contextWrapperBase.getAppContext();
        if (mContext != null) {
            if (appId != null) {
                // Outcomes: with no stored app id, the details are saved and registration is
                // forced when GCM is on and a sender id is given. A different app id triggers
                // logoutUser with the new ids. The same app id with a sender id saves details and
                // registers again if the sender changed or was never stored. The same app id with
                // a null sender id changes nothing.
                String storedAppId = configProvider.getStoredAppId(mContext);
                if (storedAppId == null) {
                    configProvider.saveAppDetails(mContext, senderId, appId);
                    if (!configProvider.isGCMRegistrationDisabled(mContext)) {
                        if (senderId != null) {
                            forceGCMRegistration();
                        }
                    }
                } else if (!appId.equals(storedAppId)) {
                    // Stored details are not overwritten here; the new ids are handed to
                    // logoutUser.
                    MoEHelper.getInstance(mContext).logoutUser(senderId, appId);
                } else if (senderId != null) {
                    // Read before saveAppDetails overwrites it, so the old sender id is still
                    // known for deleting its token.
                    String storedSenderId = configProvider.getStoredSenderId(mContext);
                    configProvider.saveAppDetails(mContext, senderId, appId);
                    if (storedSenderId != null) {
                        if (!senderId.equals(storedSenderId)) {
                            if (!configProvider.isGCMRegistrationDisabled(mContext)) {
                                Intent intent = new Intent(mContext, MoEPushWorker.class);
                                intent.putExtra(MoEPushWorker.REQ_DELETE_TOKEN, true);
                                // The previous sender id is passed so that the worker deletes the
                                // token tied to it before forceGCMRegistration asks for a new one.
                                intent.putExtra("SENDER_ID", storedSenderId);
                                mContext.startService(intent);
                                forceGCMRegistration();
                            }
                        }
                    } else if (!configProvider.isGCMRegistrationDisabled(mContext)) {
                        forceGCMRegistration();
                    }
                }
            } else if (DEBUG) {
                Log.d(MoEHelper.TAG, "MoEController: intialize : AppId is null");
            }
        }
    }

    @Deprecated
    public final void register(int icon) {
        Context con = contextWrapperBase.getAppContext();
        configProvider.setNotificationSmallIcon(icon);
        String senderId = configProvider.getSenderIdIfAny(con);
        if (TextUtils.isEmpty(senderId)) {
            Log.e(MoEHelper.TAG, "MoEController:Sender ID is not available so skipping registration");
        } else {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEController:asking service to register for GCM");
        }
    }

    public final void onStart(Activity activity, Intent intent) {
        // A null activity is only logged.
        if (activity == null) {
            Log.e(MoEHelper.TAG, "MoEController:onStart activity instance is null");
        } else {
            if (intent == null) {
                // A null intent falls back to the activity's own intent for the extras handling
                // and click logging below.
                intent = activity.getIntent();
            }
            // The stored app context is refreshed on every start.
            contextWrapperBase.setAppContext(activity.getApplicationContext());

            if (DEBUG) {
                Log.d(MoEHelper.TAG, "MoEController:onStart ----");
                MoEHelperUtils.dumpIntentExtras(intent);
            }
            // Registered once per instance; onStop unregisters it and resets the flag when the app
            // goes to the background.
            if (!registeredReceiver) {
                if (activity.getApplicationContext() != null) {
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity
                            .getApplicationContext());
                    if (null != lbm) {
                        lbm.registerReceiver(mResultReceiver, mResultFilter);
                        registeredReceiver = true;
                    }
                }
            }

            MoEngageNotificationUtils.setMoEngageExtrasToBundleIfAny(intent);

            mCurrActivityName = activity.getClass().getName();
            mActivityVisible = true;
            // Message code 7 carries the activity class name in obj, with both int args set to 0.
            Message msg = Message.obtain(null, 7, 0, 0);
            msg.obj = mCurrActivityName;
            sendMessage(msg);

            Context con = activity.getApplicationContext();

            // A missed regular in-app is checked again against the new activity with
            // shouldShowInapp and shown with the last-shown time updated. A missed smart or
            // install in-app is shown unchecked without that update. The slot is cleared either
            // way.
            if (missedInApp != null) {
                InAppMessage temp = missedInApp;
                if (isSkippedInAppRegular) {
                    if (MoEUtils.shouldShowInapp(temp, con, mCurrActivityName)) {
                        mInAppCallback.showInAppMessage(temp, true);
                    }
                } else {
                    mInAppCallback.showInAppMessage(temp, false);
                }
                missedInApp = null;
            }


            // 900000 ms is 15 minutes. In-apps are refetched when the last update is older than
            // that, or when this instance has never synced, since wasServerSyncDone starts
            // false per instance.
            if ((System.currentTimeMillis() - MoEUtils.getLastInAppupdate(activity.getApplicationContext())) <= 900000L
                    && wasServerSyncDone) {
                if (DEBUG)
                    Log.d(MoEHelper.TAG, "MoEController: No Need to fetch inapp");
            } else {
                if (DEBUG)
                    Log.d(MoEHelper.TAG, "MoEController: Fetch in app message");
                fetchInAppMessages();
            }
            // Activities that implement the custom callback are registered with InAppManager on
            // every start.
            if (activity instanceof InAppManager.CustomInAppCallback) {
                InAppManager.getInstance().registerCustomInAppCallback(activity, (InAppManager.CustomInAppCallback) activity);
            }
            // Sends code 16 on each start so that self-handled in-apps come back with
            // RESULT_CODE_FOUND_SELF_HANDLED_INAPP.
            checkForSelfHandledInApps();

            if (null != intent) {
                Bundle mExtras = intent.getExtras();
                if (null != mExtras) {
                    mExtras.remove("nav_provier");
                    mExtras.remove("nav_source");
                    // The click is handed to the push message listener only when the intent has
                    // extras.
                    PushManager.getInstance(con).getMessageListener().logNotificationClicked(con, intent);
                }
            }
        }
    }

    public final void trackNotificationClicked(long gtime) {
        // The time value is sent as a String in obj with message code 9.
        Message msgNotify = Message.obtain(null, 9, String.valueOf(gtime));
        sendMessage(msgNotify);
    }


    public final void checkForSelfHandledInApps() {
        Message msg = Message.obtain(null, 16, 0, 0);
        sendMessage(msg);
    }

    /**
     * Three guards apply: already bound, no wrapper, or a bind already pending. Only when none
     * holds is bindService called and bindInProgress set, so that overlapping calls produce one
     * binding.
     */
    private void bindMoEService() {
        if (this.mBound) {
            if (DEBUG)
                Log.d(MoEHelper.TAG,
                        "MoEController:Already bound to service");
        } else if (contextWrapperBase == null) {
            if (DEBUG) {
                Log.d(MoEHelper.TAG,
                        "MoEController:Context is null cannot bind service now.");
            }
        } else {
            if (this.bindInProgress) {
                if (DEBUG)
                    Log.d(MoEHelper.TAG, "MoEController:Service binding in progress");
            } else {
                this.bindInProgress = true;
                if (DEBUG)
                    Log.i(MoEHelper.TAG, "MoEController:Binding MoEService");
                Intent intent = new Intent(contextWrapperBase.getAppContext(), MoEService.class);
                // BIND_AUTO_CREATE starts the service if it is not running; success is reported to
                // mConnection.
                contextWrapperBase.getAppContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * To be called from Lifecycle
     *
     * @param activity             Current activity instance
     * @param isChangingConfigurations If activity is stopping due to configuration change
     */
    public final void onStop(Activity activity, boolean isChangingConfigurations) {
        if (activity != null) {
            // A configuration change keeps the binding, the receiver and the suppression flag
            // untouched.
            if (isChangingConfigurations) {
                if (DEBUG)
                    Log.d(MoEHelper.TAG, "Activity is changing configuration so not unbinding service");
            } else {
                // Reset so the next screen is not suppressed unless it calls
                // suppressInAppMessagesHere again.
                suppressInApp = false;
                // Message code 8 carries the stopping activity's class name.
                Message msg = Message.obtain(null, 8, activity.getClass().getName());
                sendMessage(msg);
                LocalBroadcastManager lbm = null;
                if (activity.getApplicationContext() != null) {
                    lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
                }
                // Only when the whole app leaves the foreground does this unbind, set the delayed
                // data-sync alarm and unregister the result receiver. The static pending queue is
                // kept, and only its size is logged.
                if (!MoEHelper.isAppInForeground()) {
                    if (mBound) {
                        if (DEBUG)
                            Log.d(MoEHelper.TAG, "MoEController:Unbinding MoEService");
                        // An explicit unbind does not trigger onServiceDisconnected, so mBound is
                        // cleared by hand; mService stays set but goes unused while mBound is
                        // false.
                        contextWrapperBase.getAppContext().unbindService(mConnection);
                        mBound = false;
                    }

                    MoEController.scheduleDataSending(activity.getApplicationContext());

                    if (null != lbm) {
                        lbm.unregisterReceiver(mResultReceiver);
                    }
                    this.registeredReceiver = false;
                    if (DEBUG)
                        Log.d(MoEHelper.TAG, "Pending QueueSize: " + pendingQueue.size());
                }
            }
        }
    }

    /**
     * To be called from Lifecycle
     *
     * @param activity           Current activity instance
     * @param isChangingConfigurations If activity is being restored
     */
    public final void onResume(Activity activity, boolean isChangingConfigurations) {
        // The push-click dialog is skipped on resumes caused by a configuration change. The in-app
        // check runs on any resume unless the screen suppressed in-apps.
        if (!isChangingConfigurations) {
            showDialogAfterPushClick(activity);
        }
        if (!suppressInApp) {
            checkForInAppMessages();
        } else {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "In app is suppressed");
        }
    }

    public final void fetchInAppMessages() {
        // Set before sending, so a request that is only queued still counts as a sync for
        // onStart's 15-minute check.
        wasServerSyncDone = true;
        Message msg = Message.obtain(null, 5, 0, 0);
        sendMessage(msg);
    }

    public final void suppressInAppMessagesHere(boolean suppress) {
        // Read by onResume and by the result receiver; a non-configuration onStop resets it.
        suppressInApp = suppress;
    }

    public final boolean isInAppSuppressed() {
        return suppressInApp;
    }

    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle resultData = intent.getExtras();
            // getInt gives 0 when the key is absent, which falls into the in-app branch below.
            int resultCode = resultData.getInt(MoEController.EXTRAS_RESULT_CODE);
            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEController:Received result from service");
            // Sent by cancelRegistrationFallback once registration succeeds, so requests queued
            // meanwhile go out.
            if (resultCode == RESULT_CODE_DEVICE_ADDED) {
                if (DEBUG) {
                    Log.d(MoEHelper.TAG, "MoEController: Flushing queue FOR DEVICE ADD COMPLETION");
                }
                processPendingQueue();
            } else {
                if (resultData.containsKey("show_inapp")) {
                    InAppMessage inapp = (InAppMessage) resultData.get("show_inapp");

                    // A present key with a null value means the service found nothing to show.
                    if (inapp == null) {
                        if (DEBUG) {
                            Log.d(MoEHelper.TAG, "MoEController: No InApp Message found");
                        }
                        return;
                    }
                    if (DEBUG) {
                        Log.d(MoEHelper.TAG, "MoEController: onReceive: InAppMessage: " + inapp.dump());
                    }

                    // Self-handled in-apps skip both the suppression and visibility checks and
                    // never update the last-shown time.
                    if (resultCode == RESULT_CODE_FOUND_SELF_HANDLED_INAPP) {
                        //handle self handled in app

                        mInAppCallback.showInAppMessage(inapp, false);

                    } else {
                        // Only the latest suppressed in-app is kept. Codes 1 (smart) and 3
                        // (install) mark it non-regular, so onStart shows it without the screen
                        // check.
                        if (suppressInApp) {
                            if (DEBUG)
                                Log.d(MoEHelper.TAG, "MoEController:In app is suppressed for this screen");
                            missedInApp = inapp;
                            isSkippedInAppRegular = !(resultCode == RESULT_CODE_SHOW_SMART_INAPP || resultCode == RESULT_CODE_SHOW_INSTALL_INAPP);
                        } else {
                            // Worked cases: code 1 or 3 is shown with shouldUpdateLastShownTime
                            // false. Code 2 is shown only if shouldShowInapp allows the current
                            // activity, with the update true. Any other code carrying show_inapp
                            // is shown with the update true.
                            boolean shouldUpdateLastShownTime = true;
                            boolean shouldShowInApp = true;

                            if (resultCode == RESULT_CODE_SHOW_SMART_INAPP || resultCode == RESULT_CODE_SHOW_INSTALL_INAPP) {
                                shouldUpdateLastShownTime = false;
                            } else if (resultCode == RESULT_CODE_SHOW_GENERAL_INAPP) {
                                shouldShowInApp = MoEUtils.shouldShowInapp(inapp, context, mCurrActivityName);
                            }
                            if (DEBUG)
                                Log.d(MoEHelper.TAG, "MoEController: onReceiveResult:mActivityVisible: " +
                                        mActivityVisible + " shouldShowInApp: " + shouldShowInApp);
                            // Nothing is stored when the activity is not visible, so that in-app
                            // is dropped.
                            if (mActivityVisible && shouldShowInApp) {
                                mInAppCallback.showInAppMessage(inapp, shouldUpdateLastShownTime);
                            }
                        }
                    }

                } else {
                    // A non-device-added result without the show_inapp key is only logged.
                    Log.wtf(MoEHelper.TAG, "MoEController: Bundle should contain in app extras");
                }
            }
        }
    };

    /**
     * Used with LocalBroadcastManager, so only broadcasts from inside this app process reach the
     * receiver.
     */
    IntentFilter mResultFilter = new IntentFilter(ACTION_PROCESS_RESULT);

    private boolean registeredReceiver = false;

    private boolean suppressInApp = false;

    /**
     * Shows a dialog at most once per intent. gcm_show_dialog is removed from the activity's
     * intent first, so later resumes find no flag. A coupon code selects the coupon dialog,
     * otherwise a plain OK dialog shows gcm_alert. Exceptions are swallowed and logged only in
     * debug builds.
     */
    private void showDialogAfterPushClick(Activity activity) {
        if (activity != null) {
            try {
                Bundle bundle = activity.getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("gcm_show_dialog")) {
                        activity.getIntent().removeExtra("gcm_show_dialog");
                        if (bundle.containsKey("gcm_coupon_code")) {
                            // Values are read from the bundle fetched earlier, which still holds
                            // them after the extras are removed from the intent.
                            MoEUtils.showCouponDialog(bundle.getString("gcm_alert"), bundle.getString("gcm_coupon_code"), activity);
                            activity.getIntent().removeExtra("gcm_alert");
                            activity.getIntent().removeExtra("gcm_coupon_code");
                        } else {
                            MoEUtils.showNormalDialogWithOk(bundle.getString("gcm_alert"), activity);
                            activity.getIntent().removeExtra("gcm_alert");
                        }
                    }
                }

            } catch (Exception ex) {
                if (DEBUG) {
                    Log.e(MoEHelper.TAG, "MoEController: showDialogAfterPushClick : ", ex);
                }
            }

        }
    }

    /**
     * Goes through trackEvent, so a fragment event name listed as a smart trigger also sends the
     * trigger message.
     */
    public final void onFragmentStart(Activity context, String fragmentName) {
        JSONObject fragmentJSON = new JSONObject();
        try {
            fragmentJSON.put("FRAGMENT_NAME", fragmentName);
            trackEvent("EVENT_ACTION_FRAGMENT_START", fragmentJSON);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEController:trackActivitySeen", e);
        }
    }

    public final void onFragmentStop(Activity context, String fragmentName) {
        JSONObject fragmentJSON = new JSONObject();
        try {
            fragmentJSON.put("FRAGMENT_NAME", fragmentName);
            trackEvent("EVENT_ACTION_FRAGMENT_STOP", fragmentJSON);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEController:trackActivitySeen", e);
        }
    }

    /**
     * The stored list is split on ';' and compared exactly, case-sensitive and without trimming.
     * For "cart;buy", "buy" matches while "Buy" and " buy" do not. With no stored list the result
     * is false.
     */
    private boolean isSmartTriggerEvent(String eventName) {
        boolean isSmartTrigger = false;
        String triggerList = MoEUtils.getSmartTriggerList(contextWrapperBase.getAppContext());
        if (triggerList != null) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "MoEController:Checking smart trigger list: " + triggerList);
            String[] smartTriggers = triggerList.split(";");
            for (String smartTrigger : smartTriggers) {
                if (eventName.equals(smartTrigger)) {
                    isSmartTrigger = true;
                    break;
                }
            }
        } else {
            if (DEBUG) {
                Log.d(MoEHelper.TAG, "MoEController:No smart triggers found");
            }
        }
        return isSmartTrigger;
    }

    /**
     * The event must be non-null since it is trimmed for the payload. For a smart trigger, message
     * code 6 is sent before message code 3, and both carry the same Event object in that order.
     */
    public final void trackEvent(String event, JSONObject properties) {
        JSONObject eventJson = MoEHelperUtils.getDatapointJSON(event.trim(), properties);
        Event eventObject = new Event(eventJson);
        if (isSmartTriggerEvent(event)) {
            if (DEBUG) {
                Log.d(MoEHelper.TAG, "MoEController:Notifying service to act on auto trigger");
            }
            foundSmartTrigger(eventObject);
        }
        if (DEBUG) {
            Log.d(MoEHelper.TAG, "MoEController:Notifying service to act on a track event");
        }
        trackEventInternal(eventObject);
    }

    private void trackEventInternal(Event event) {
        Message msg = Message.obtain(null, 3);
        msg.obj = event;
        sendMessage(msg);
    }

    private void foundSmartTrigger(Event event) {
        Message msg = Message.obtain(null, 6);
        msg.obj = event;
        sendMessage(msg);
    }

    public final void setUserAttribute(JSONObject properties) {
        // Goes straight to trackEventInternal, so user attributes never take part in the
        // smart-trigger check.
        Event eventObj = new Event(MoEHelperUtils.getDatapointJSON("EVENT_ACTION_USER_ATTRIBUTE", properties));
        trackEventInternal(eventObj);
    }

    public final void setUserLocation(double latitude, double longitude) {
        JSONObject userAttrJson = new JSONObject();
        try {
            // For latitude 12.5 and longitude 77.25 the stored value is "12.5,77.25".
            String userLocation = Double.toString(latitude) + "," + Double.toString(longitude);
            userAttrJson.put("USER_ATTRIBUTE_USER_LOCATION", userLocation);
            setUserAttribute(userAttrJson);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEController:setUserLocation", e);
        }
    }


    public final void setGeoFencesAroundLatLng(GeoLocation geoLocations) {
        // Only checks for Play services and logs when they are absent; no message is sent here.
        if (!MoEHelperUtils.checkPlayServices(contextWrapperBase.getAppContext())) {
            Log.e(MoEHelper.TAG, "Play services not installed so skipping setting geo fences");
        }
    }

    public final int getUnreadMessageCount() {
        // Read directly from the DAO rather than the service, so it works while unbound.
        return MoEDAO.getInstance(contextWrapperBase.getAppContext()).getUnreadMessageCount(contextWrapperBase.getAppContext());
    }

    public final void trackInAppCloseButtonClicked(String cid) {
        JSONObject properties = new JSONObject();
        try {
            // The campaign id is tracked as an ordinary event, so it also passes the smart-trigger
            // check.
            properties.put("gcm_campaign_id", cid);
            trackEvent("IN_APP_CLOSE_CLICKED", properties);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEController:trackInAppCloseButtonClicked", e);
        }
    }

    public final void trackInAppClicked(InAppMessage inAppMessage) {
        if (DEBUG) Log.d(MoEHelper.TAG, "MoEController:Iin app click being logged");
        // Message code 14 carries the clicked InAppMessage in obj.
        Message msg = Message.obtain(null, 14);
        msg.obj = inAppMessage;
        sendMessage(msg);
    }

    public final void sendInteractionData() {
        // Message code 10 asks the service side to send interaction data; the static overload
        // below does the upload directly.
        Message msg = Message.obtain(null, 10);
        sendMessage(msg);
    }

    /**
     * The IN_APP_SHOWN event is tracked first. The campaign's shown time is stored unless the
     * in-app is smart, not a nudge and was not shown on its own timing. Then message code 4 is
     * sent. A smart non-nudge in-app shown with showedOnOwnTiming false stores no time.
     */
    public final void inAppShown(InAppMessage inAppMessage, boolean showedOnOwnTiming) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("gcm_campaign_id", inAppMessage.cid);
            trackEvent("IN_APP_SHOWN", properties);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEController:trackInAppShown", e);
        }

        if (showedOnOwnTiming || !inAppMessage.isSmart || inAppMessage.isNudge()) {
            MoEUtils.setInAppShownAtTime(System.currentTimeMillis(), contextWrapperBase.getAppContext(), inAppMessage.cid);
        }

        Message msg = Message.obtain(null, 4);
        msg.obj = inAppMessage;
        sendMessage(msg);
    }

    public final void setUserPresentInChat(boolean isUserPresent) {
        // Stored directly without going through the service.
        MoEUtils.setUserPresent(contextWrapperBase.getAppContext(), isUserPresent);
    }

    public final void uboxItemClicked(String cidJsonStr) {
        // Null or empty input is ignored.
        if (!TextUtils.isEmpty(cidJsonStr)) {
            Message msg = Message.obtain(null, 15);
            msg.obj = cidJsonStr;
            sendMessage(msg);
        }
    }

    public final void setExistingUser(boolean isExisting, Context context) {
        // Read before any message is sent, so it reflects the state before this call.
        boolean shouldInstallAlsoBeLogged = !MoEUtils.isInstallRegistered(context);
        int version = configProvider.getAppVersion(context);
        // For an existing user with stored version 10 and current version 12, 12 is stored and
        // UPDATE 10 to 12 is tracked; the next call finds them equal and does nothing. A new user
        // whose install is already registered also gets nothing.
        if (isExisting) {
            int storedVersion = configProvider.getStoredAppVersion(context);
            if (version != storedVersion) {
                configProvider.storeAppVersion(context, version);
                JSONObject eventObj = new PayloadBuilder()
                        .putAttrInt("VERSION_FROM", storedVersion)
                        .putAttrInt("VERSION_TO", version)
                        .putAttrDate("UPDATED_ON", new Date())
                        .build();

                trackEvent("UPDATE", eventObj);
                if (DEBUG)
                    Log.i(MoEHelper.TAG, "MoEController:setExistingUser:tracking update");
            }
        } else if (shouldInstallAlsoBeLogged) {
            // Message code 13 goes through sendMessage before the INSTALL event, so both keep this
            // order in the queue.
            Message installMessage = Message.obtain(null, 13, 0, 0);
            sendMessage(installMessage);

            PayloadBuilder builder = new PayloadBuilder();
            // The referrer attribute is added only when one is stored.
            String installReferrer = MoEHelperUtils.getInstallReferrer(context);
            if (!TextUtils.isEmpty(installReferrer)) {
                builder.putAttrString("INSTALL_REFERRER_MOE", installReferrer);
            }

            builder.putAttrInt("VERSION", version)
                    .putAttrInt("sdk_ver", 5329)
                    .putAttrLong("INSTALLED_TIME", System.currentTimeMillis())
                    .putAttrString("os", "ANDROID");
            JSONObject installJson = builder.build();
            trackEvent("INSTALL", installJson);
            if (DEBUG)
                Log.i(MoEHelper.TAG, "MoEController:setExistingUser:tracking update");
        }
    }

    /**
     * Uploads stored events in batches of at most 100 until none remain, a send fails or
     * conversion returns null. With 250 events stored, it sends 100, 100 and 50, then the next
     * fetch is empty and the last result is returned. Nothing stored at the start returns false; a
     * call made during a running sync returns false at once.
     */
    public static boolean sendInteractionData(Context con) {
        boolean operationResult = false;
        // 1 marks a sync in progress, and the finally block below sets 2 when it ends.
        if (MoEService.DATA_SYNC_STATE == 1) {
            if (DEBUG) {
                Log.d(MoEHelper.TAG, "MoEController:sendInteractionData in progress.. skipping another call");
            }
            operationResult = false;
        } else {
            MoEService.DATA_SYNC_STATE = 1;
            try {
                int threshold = 100;
                while (true) {
                    ArrayList<Event> events = MoEDAO.getInstance(con).getBatchedInteactionData(threshold, con);
                    if (DEBUG) {
                        Log.d(MoEHelper.TAG, "MoEController:sendInteractionData:Fetching interaction data in batches");
                    }
                    if (events == null || events.isEmpty()) {
                        if (DEBUG) {
                            Log.d(MoEHelper.TAG, "MoEController:sendInteractionData: Found Nothing to send");
                        }
                        break;
                    }

                    String dataPayload = MoEUtils.convertEventsToJSON(events);
                    if (dataPayload == null) {
                        // A null payload ends the loop as a success without deleting the batch.
                        operationResult = true;
                        break;
                    } else {
                        try {
                            operationResult = APIManager.sendInteractionReport(con, dataPayload);
                        } catch (APIFailedException e) {
                            Log.e(MoEHelper.TAG, "forceSendInteractionData API failed", e);
                            operationResult = false;
                            break;
                        }
                        if (operationResult) {
                            // Rows are deleted only after a successful send, so a failed batch
                            // stays stored for the next call.
                            MoEDAO.getInstance(con).deleteBatchedInteractionData(events, con);
                            if (DEBUG)
                                Log.d(MoEHelper.TAG, "Deleting interaction data in batches");
                            events.clear();
                        } else {
                            break;
                        }
                    }
                }
            } finally {
                // Runs even when the DAO or conversion throws, so the in-progress state cannot
                // stay stuck at 1.
                MoEService.DATA_SYNC_STATE = 2;
            }
        }
        return operationResult;
    }

    public static Cursor getAllMessages(Context context) {
        // The DAO cursor is returned as-is.
        return MoEDAO.getInstance(context).getMessages(context);
    }

    public static void setInboxMessageClicked(Context context, long id) {
        MoEDAO.getInstance(context).setMessageClicked(id, context);
    }

    /**
     * Static, so it initialises the provider itself. The UPDATE event is written straight to the
     * DAO rather than sent to the service, and uploaded at once only when the app is in the
     * background. A GCM registration request follows whenever registration is enabled.
     */
    public static void handleAppUpdateEvent(Context con) {

        ConfigurationProvider configProvider = ConfigurationProvider.getInstance();
        configProvider.init(con);
        try {
            int previousVersion = configProvider.getStoredAppVersion(con);
            JSONObject eventObj = new JSONObject();
            eventObj.put("VERSION_FROM", previousVersion);
            eventObj.put("VERSION_TO", configProvider.getAppVersion(con));
            Event eventObject = new Event(MoEHelperUtils.getDatapointJSON("UPDATE", eventObj));
            MoEDAO.getInstance(con).addEvent(eventObject, con);
            if (!MoEHelper.isAppInForeground()) {
                MoEController.sendInteractionData(con);
            }
            if (DEBUG)
                Log.d(MoEHelper.TAG, "Adding an update event");
        } catch (JSONException e) {
            if (DEBUG)
                Log.e(MoEHelper.TAG, "Adding update event", e);
        }

        if (configProvider.isGCMRegistrationEnabled(con)) {
            Intent registrationIntent = new Intent(con, MoEPushWorker.class);
            registrationIntent.putExtra(MoEPushWorker.REQ_REGISTRATION, true);
            con.startService(registrationIntent);
        }
    }


    /**
     * Marks the row clicked, tracks the click with its campaign id, copies any coupon code, then
     * opens gcm_webUrl for web notifications or the named activity with all message fields as
     * extras. A missing required key ends the call with only a log line.
     */
    public static void handleInboxMessageClick(Context mContext, PromotionalMessage newMessage) {
        try {

            JSONObject jsonMsg = newMessage.msg_details;
            MoEController.setInboxMessageClicked(mContext, newMessage._id);
            JSONObject object = new JSONObject();
            object.put("gcm_campaign_id", jsonMsg.get("gcm_campaign_id"));//campaign_id
            MoEHelper.getInstance(mContext).trackEvent("EVENT_ACTION_INBOX_LIST_ITEM_CLICK", object);

            // getString throws for a missing key, and that is caught below.
            String notifiType = jsonMsg.getString("gcm_notificationType");
            Intent intent = null;
            if (null != notifiType) {
                if (jsonMsg.has("gcm_coupon_code")) {
                    MoEHelperUtils.copyCouponCodeToClipboard(mContext, jsonMsg.getString("gcm_coupon_code"));
                }
                if (notifiType.equals("gcm_webNotification")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonMsg.getString("gcm_webUrl")));
                } else {
                    String activityName = jsonMsg.getString("gcm_activityName");

                    try {
                        // If the class cannot be loaded, the method returns without starting
                        // anything.
                        intent = new Intent(mContext, Class.forName(activityName));
                        Bundle bundle = MoEHelperUtils.convertJSONObjecttoBundle(jsonMsg);
                        intent.putExtras(bundle);
                        // Gives each launched intent a distinct action built from the current
                        // time.
                        intent.setAction("" + System.currentTimeMillis());
                        intent.putExtra("from", "inbox");
                    } catch (Exception e) {
                        Log.e(MoEHelper.TAG, "MoEController:handleInboxMessageClick-->listClick:activity not found ", e);
                        return;
                    }

                }
                mContext.startActivity(intent);
            }
        } catch (JSONException e) {
            Log.i(MoEHelper.TAG, "MoEController:handleInboxMessageClick-->json key not found " + e.toString());
        }
    }

    public static boolean registerGeofenceHit(String id, int hitType, Context context) {
        // Returns the API manager's result directly, without going through the service.
        return APIManager.geoFenceHit(context, id, hitType);
    }

    @Deprecated
    public static void skipGCMRegistration(Context con, boolean shouldSkip) {
        // Only the flag is forwarded; the context is not used.
        ConfigurationProvider.getInstance().setSkipGcmRegistration(shouldSkip);
    }

    /**
     * Only a non-empty token that differs from the stored one is saved and followed by message
     * code 2. Passing the same token again does nothing.
     */
    public final void setPushID(String pushID) {
        if (DEBUG)
            Log.d(MoEHelper.TAG, "MoEController: setPushId: " + pushID);
        ConfigurationProvider provider = ConfigurationProvider.getInstance();
        String prev = provider.getGCMToken(contextWrapperBase.getAppContext());
        if (!TextUtils.isEmpty(pushID) && !pushID.equals(prev)) {
            provider.setGCMToken(contextWrapperBase.getAppContext(), pushID);
            sendMessage(Message.obtain(null, 2, null));
        }
    }

    /**
     * Does nothing without a context. It does not check whether GCM registration is disabled; its
     * callers in initialize check that first.
     */
    public final void forceGCMRegistration() {
        Context con = contextWrapperBase.getAppContext();
        if (con != null) {
            Intent registrationIntent = new Intent(con, MoEPushWorker.class);
            registrationIntent.putExtra(MoEPushWorker.REQ_REGISTRATION, true);
            con.startService(registrationIntent);
        }
    }

    /**
     * Order: upload pending data, clear the four content tables and user prefs, mark the device
     * unregistered, then renew the token or clear it. Last, the logout flag is dropped and a flush
     * is requested, so queued messages go out on the next sendMessage from any instance.
     */
    public static void handleLogout(Context context, String senderID, String appID) {
        if (DEBUG)
            Log.d(MoEHelper.TAG, "Started logout process");
        // Runs before the tables are cleared so that events recorded before logout get a chance to
        // upload.
        sendInteractionData(context);
        context.getContentResolver().delete(MoEDataContract.DatapointEntity.getContentUri(context), null, null);
        context.getContentResolver().delete(MoEDataContract.MessageEntity.getContentUri(context), null, null);
        context.getContentResolver().delete(MoEDataContract.InAppMessageEntity.getContentUri(context), null, null);
        context.getContentResolver().delete(MoEDataContract.UnifiedInboxEntity.getContentUri(context), null, null);

        MoEUtils.removeUserSpecificPrefs(context);

        ConfigurationProvider.getInstance().setDeviceRegistered(context, false);

        if (ConfigurationProvider.getInstance().isGCMRegistrationEnabled(context)) {
            PushManager pushManager = PushManager.getInstance(context);
            PushManager.PushHandler handler = pushManager.getPushHandler();
            // The old token is deleted before the new app details are saved and a new token is
            // requested.
            handler.deleteGCMToken(context, null);

            if (senderID != null && appID != null) {
                ConfigurationProvider.getInstance().saveAppDetails(context, senderID, appID);
            }

            // An empty token starts the retry alarms of scheduleDeviceRegistrationCall.
            if (TextUtils.isEmpty(handler.registerForPushToken(context))) {
                scheduleDeviceRegistrationCall(context);
            }
        } else {
            // With an empty token, checkAndAddDevice sends no registration message until setPushID
            // supplies a new token.
            ConfigurationProvider.getInstance().setGCMToken(context, "");
        }
        MoEController.logoutInProgress = false;
        // Static flags, so whichever instance calls sendMessage next performs the flush.
        MoEController.flushRequired = true;

        if (DEBUG)
            Log.d(MoEHelper.TAG, "Completed logout process");
    }

    //post an alarm to send pending data shortly
    static void scheduleDataSending(Context context) {
        // A null context is ignored. The same intent extras and request code with
        // FLAG_UPDATE_CURRENT mean repeated calls replace one alarm rather than add more. RTC does
        // not wake the device, so the sync runs 15 seconds later or at the next wake.
        if (context != null) {
            if (DEBUG)
                Log.d(MoEHelper.TAG, "Scheduling data sync");
            Intent workerIntent = new Intent(context, MoEWorker.class);
            workerIntent.putExtra("DEAL_WITH_SENDING_DATA", true);
            PendingIntent pi = PendingIntent.getService(context, 123, workerIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 15000L,
                    pi);
        }
    }

    /**
     * The PendingIntent is built exactly as in scheduleDataSending so that cancel matches that
     * alarm.
     */
    static void cancelDataSending(Context context) {
        //cancel the pending data sync alarm
        Intent workerIntent = new Intent(context, MoEWorker.class);
        workerIntent.putExtra("DEAL_WITH_SENDING_DATA", true);
        PendingIntent pi = PendingIntent.getService(context, 123, workerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pi);
    }

    public static void cancelRegistrationFallback(Context context) {
        // Clears the scheduled flag and resets the counter to 1 so a later failure starts retries
        // from the shortest delay, then broadcasts device-added so that receivers flush their
        // queues.
        MoEUtils.setRegistrationScheduled(context, false);
        MoEUtils.saveCurrentExponentialCounter(context, 1);
        Intent intentToFire = new Intent(ACTION_PROCESS_RESULT);
        intentToFire.putExtra(EXTRAS_RESULT_CODE, RESULT_CODE_DEVICE_ADDED);
        if (DEBUG) {
            Log.d(MoEHelper.TAG, "MoEService:callbackGCMRegistration--> flush queue");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToFire);
    }

    public static void scheduleDeviceRegistrationCall(Context context) {
        if (DEBUG) {
            Log.d(MoEHelper.TAG, "MoEController: scheduleDeviceRegistrationCall: ");
        }
        // Does nothing when the device is registered or a retry is already pending. The delay in
        // seconds is the stored counter, and the counter doubles after each schedule: 1, 2, 4 and
        // so on up to 256 seconds. When the counter reaches 512 the retries stop and the counter
        // resets to 1.
        if (!ConfigurationProvider.getInstance().isDeviceRegistered(context) && !MoEUtils.isRegistrationScheduled(context)) {
            int currentCounter = MoEUtils.getCurrentExponentialCounter(context);
            if (currentCounter >= 512) {
                //stop now
                MoEUtils.saveCurrentExponentialCounter(context, 1);
                Log.e(MoEHelper.TAG, "GCM registration failed miserably so skipping it for now");
                MoEUtils.setRegistrationScheduled(context, false);
            } else {
                int nextInterval = currentCounter * 2;
                MoEUtils.saveCurrentExponentialCounter(context, nextInterval);
                Intent registrationIntent = new Intent(context, MoEPushWorker.class);
                registrationIntent.putExtra(MoEPushWorker.REQ_REGISTRATION, true);
                // FLAG_CANCEL_CURRENT replaces any earlier retry PendingIntent with this one.
                PendingIntent pendingOps = PendingIntent.getService(context, 0, registrationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Uses the counter value from before doubling, and RTC_WAKEUP wakes the device to
                // retry.
                mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + currentCounter * 1000L, pendingOps);
                // Blocks further scheduling until cancelRegistrationFallback clears it.
                MoEUtils.setRegistrationScheduled(context, true);
            }
        }
    }
}
