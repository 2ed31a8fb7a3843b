package com.moe.pushlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.moe.pushlibrary.internal.InAppManager;
import com.moe.pushlibrary.internal.MoEController;
import com.moe.pushlibrary.models.InAppMessage;
import com.moengage.config.ConfigurationProvider;
import com.moengage.push.PushManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Stand-in for the push library's MoEHelper, the facade an app calls: it builds the project's
 * MoEController, initialises it with the manifest's MOENGAGE_APP_ID and the sender id, and hands
 * every call on to it. The latest helper built is the app-wide one (getInstance).
 */
public class MoEHelper {

    public static final String TAG = "MoEngage";

    private static final String KEY_RESTORING = "moe_restoring";

    private static MoEHelper instance;
    /** Activities of the app between onStart and onStop. */
    private static int startedActivities;

    private final MoEContextWrapperBase contextWrapper = new MoEContextWrapperBase();
    private final MoEController controller;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean restoring;

    /** Shows an in-app: self-handled ones go to the activity's CustomInAppCallback, others in a dialog. */
    private final InAppListener inAppListener = new InAppListener() {
        @Override
        public void showInAppMessage(final InAppMessage inApp, boolean shouldUpdateLastShownTime) {
            Activity activity = currentActivity.get();
            if (inApp.isSelfHandled()) {
                InAppManager.getInstance().handleCustomInApps(inApp, activity);
            } else if (activity != null) {
                new AlertDialog.Builder(activity)
                        .setMessage(inApp.content)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                controller.trackInAppClicked(inApp);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                controller.trackInAppCloseButtonClicked(inApp.cid);
                            }
                        })
                        .show();
                controller.inAppShown(inApp, shouldUpdateLastShownTime);
            }
        }
    };

    public MoEHelper(Context context) {
        Context app = context.getApplicationContext();
        synchronized (MoEHelper.class) {
            if (instance == null || instance.contextWrapper.getAppContext() != app) {
                startedActivities = 0;
            }
            instance = this;
        }
        contextWrapper.setAppContext(app);
        controller = new MoEController(contextWrapper, inAppListener);
        controller.initialize(ConfigurationProvider.getInstance().getSenderIdIfAny(app), manifestValue(app, "MOENGAGE_APP_ID"));
    }

    public static MoEHelper getInstance(Context context) {
        synchronized (MoEHelper.class) {
            if (instance != null && instance.contextWrapper.getAppContext() == context.getApplicationContext()) {
                return instance;
            }
        }
        return new MoEHelper(context);
    }

    private static String manifestValue(Context app, String key) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInForeground() {
        return startedActivities > 0;
    }

    public void onStart(Activity activity) {
        startedActivities++;
        currentActivity = new WeakReference<>(activity);
        controller.onStart(activity, null);
    }

    public void onStop(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        controller.onStop(activity, activity.isChangingConfigurations());
    }

    public void onResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        controller.onResume(activity, restoring);
        restoring = false;
    }

    /** Nothing to do: the controller works from onStart, onResume and onStop. */
    public void onPause(Activity activity) {
    }

    /** A notification tapped while the activity is on top arrives here: its click is logged. */
    public void onNewIntent(Activity activity, Intent intent) {
        PushManager.getInstance(activity).getMessageListener().logNotificationClicked(activity.getApplicationContext(), intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_RESTORING, true);
    }

    /** The next onResume is then a restore, which shows no push dialog again. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        restoring = savedInstanceState != null && savedInstanceState.getBoolean(KEY_RESTORING);
    }

    public void setExistingUser(boolean existing) {
        controller.setExistingUser(existing, contextWrapper.getAppContext());
    }

    public void setUserAttribute(Map<String, Object> attributes) {
        controller.setUserAttribute(new JSONObject(attributes));
    }

    public void trackEvent(String event, JSONObject attributes) {
        controller.trackEvent(event, attributes);
    }

    public void logoutUser() {
        Context app = contextWrapper.getAppContext();
        ConfigurationProvider provider = ConfigurationProvider.getInstance();
        logoutUser(provider.getStoredSenderId(app), provider.getStoredAppId(app));
    }

    /** Holds the controller's messages while the logout runs on its own thread. */
    public void logoutUser(final String senderId, final String appId) {
        final Context app = contextWrapper.getAppContext();
        MoEController.logoutInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MoEController.handleLogout(app, senderId, appId);
            }
        }, "MoELogout").start();
    }

    public void syncInteractionDataNow() {
        controller.sendInteractionData();
    }

    public void trackInAppShown(InAppMessage inApp, boolean showedOnOwnTiming) {
        controller.inAppShown(inApp, showedOnOwnTiming);
    }

    public void trackInAppClicked(InAppMessage inApp) {
        controller.trackInAppClicked(inApp);
    }

    /** Logs the click on the notification received at gtime. */
    public void trackNotificationClicked(long gtime) {
        controller.trackNotificationClicked(gtime);
    }

    /** Shows an in-app message that the library chose for the current screen. */
    public interface InAppListener {
        void showInAppMessage(InAppMessage inApp, boolean shouldUpdateLastShownTime);
    }

    /** Holds the application context the controller works with. */
    public static class MoEContextWrapperBase {
        private volatile Context appContext;

        public Context getAppContext() {
            return appContext;
        }

        public void setAppContext(Context context) {
            this.appContext = context;
        }
    }
}
