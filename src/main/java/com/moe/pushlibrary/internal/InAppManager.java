/*
 * Tracks which activities handle in-app messages themselves and routes such messages to their
 * callbacks. Callbacks are stored per activity in a lazily created map, keyed by the activity's
 * toString() and held by weak reference, so an entry counts only while its callback is still
 * reachable. handleCustomInApps looks up the callback for the given activity and records the
 * message as shown only when the callback reports it handled it. Shown and clicked tracking and
 * the list of self-handled messages are delegated to MoEHelper and MoEDAO.
 */
package com.moe.pushlibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.utils.MoEHelperUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class InAppManager {


    private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();
    /**
     * Created lazily without synchronization, so a single instance is guaranteed only when
     * getInstance is called from one thread.
     */
    private static InAppManager _INSTANCE;
    //Callbacks are held weakly, keyed by the activity's string form.
    private HashMap<String, WeakReference<CustomInAppCallback>> mCustomInAppListeners;

    private InAppManager() {

    }

    public static InAppManager getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new InAppManager();
        }
        return _INSTANCE;
    }

    /**
     * Registers a callback for the given activity which handles in-apps on its own. The
     * callback is held through a weak reference.
     */
    public final void registerCustomInAppCallback(Activity activity,
                                                  CustomInAppCallback listener) {
        if (listener == null || activity == null) {
            throw new IllegalArgumentException("CustomCallback or activity is null.");
        }
        // The map is created on first registration; until then every lookup treats the activity as
        // having no callback.
        if (mCustomInAppListeners == null) {
            mCustomInAppListeners = new HashMap<>();
        }
        if (DEBUG) {
            Log.d(MoEHelper.TAG, "Registered Custom InApp Callback");
        }
        // Registering again for the same activity replaces its previous callback, because the key
        // is the activity's string form.
        mCustomInAppListeners.put(activity.toString(), new WeakReference<>(listener));
    }


    /**
     * Returns true only when a callback is registered for this activity and has not yet been
     * garbage-collected; a null activity or an absent map gives false.
     */
    public final boolean activityHandlesInapp(Activity activity) {
        if (activity != null && mCustomInAppListeners != null) {
            WeakReference<CustomInAppCallback> callbackWeakReference = mCustomInAppListeners.get
                    (activity.toString());
            if (callbackWeakReference != null && callbackWeakReference.get() != null) {
                return true;
            }
        }
        return false;
    }

    public final ArrayList<InAppMessage> getCustomInApps(Context mContext) {
        return MoEDAO.getInstance(mContext).getSelfHandledInApps(mContext);
    }

    /**
     * Unregister the previously registered callback.
     */
    public final void unregisterCustomCallback(Activity activity) {
        // Unlike registration, only a null activity is rejected here; unregistering an activity
        // that was never registered does nothing apart from the debug log.
        if (activity == null) {
            throw new IllegalArgumentException("CustomCallback or activity is null.");
        }
        if (mCustomInAppListeners == null) {
            if (DEBUG) {
                Log.e(MoEHelper.TAG, "Did not find any listeners to unregister");
            }
        } else
            mCustomInAppListeners.remove(activity.toString());

        if (DEBUG) {
            Log.d(MoEHelper.TAG, "Unregistered Custom InApp Callback");
        }
    }

    public final void trackInAppShown(Context mContext, InAppMessage self_handled_message) {
        // Null messages are ignored; the message's nudge flag is passed along with the shown
        // event.
        if (self_handled_message != null) {
            MoEHelper.getInstance(mContext).trackInAppShown(self_handled_message, self_handled_message
                    .isNudge());
        }
    }

    public final void trackInAppClicked(Context mContext, InAppMessage self_handled_message) {
        if (self_handled_message != null) {
            MoEHelper.getInstance(mContext).trackInAppClicked(self_handled_message);
        }
    }

    /**
     * Passes the given in-app to the custom in-app callback registered for the activity.
     */
    public final void handleCustomInApps(InAppMessage mInAppObj, Activity activity) {

        WeakReference<CustomInAppCallback> callbackWeakReference;
        if (mCustomInAppListeners == null) {
            if (DEBUG) {
                Log.e(MoEHelper.TAG, "InAppManager:handleCustomInApps: No custom listeners " +
                        "found to handle this");
            }
        } else if (activity == null) {
            if (DEBUG) {
                Log.e(MoEHelper.TAG, "InAppManager:handleCustomInApps: Activity reference could " +
                        "not be found");
            }
        } else {
            callbackWeakReference = mCustomInAppListeners.get(activity
                    .toString());

            // A missing or already cleared callback drops the message without any tracking.
            if (callbackWeakReference != null) {
                CustomInAppCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    // The message is tracked as shown only on a true return, so a message the
                    // callback declines stays untracked.
                    if (callback.showInAppMessage(mInAppObj)) {
                        trackInAppShown(activity
                                .getApplicationContext(), mInAppObj);
                    }
                }
            }
        }

    }


    /**
     * Implemented by host apps that render in-app messages themselves; the return value decides
     * whether the message is tracked as shown.
     */
    public interface CustomInAppCallback {
        /**
         * Uses this to pass a Self InApp Object to the implementing host app.
         *
         * @return - <code>true</code> if the message was handled.
         * <code>false</code>
         * otherwise.
         */
        public boolean showInAppMessage(InAppMessage messageObj);

    }

}
