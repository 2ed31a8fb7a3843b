/*
 * Runs a location task, either location tracking or geofence setup, through a LocationHandler that
 * is loaded by class name when the object is constructed. The constructor checks Play Services and
 * a library flag, creates the handler reflectively, and initializes it with the context, fences
 * and task type. execute() later forwards to that handler while holding a lock. If any check fails
 * or loading throws, the handler stays null and execute() does nothing.
 */
package com.moe.pushlibrary.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.utils.MoEHelperUtils;

import java.util.ArrayList;

public class GeoTask {

    /**
     * Read once per instance; it gates every log call in this class.
     */
    private final boolean DEBUG = MoEHelperUtils.isDebugEnabled();
    private final Object lock = new Object();

    /**
     * The contract the loaded class must fulfil: initialize is called once from the constructor,
     * before any execute call.
     */
    public interface LocationHandler {
        void initialize(Context mContext, ArrayList<Geofence> tFences, TYPE mType);

        void execute() throws IllegalAccessException;
    }

    /**
     * Stays null when Play Services are unavailable, when the library flag is off, or when
     * reflective loading fails, so every use checks for null.
     */
    LocationHandler locationHandler = null;

    public enum TYPE {
        TRACK_LOCATION,
        SET_GEOFENCE
    }

    public GeoTask(final Context mContext, TYPE mType) {
        this(mContext, mType, null);
    }

    public GeoTask(final Context mContext, TYPE mType, ArrayList tFences) {
        loadLocationLibrary(mContext, tFences, mType);
    }

    /**
     * Exceptions thrown by the handler, including IllegalAccessException, are caught and only
     * logged when debugging, so callers never see a failure.
     */
    public void execute() {
        synchronized (lock) {
            try {
                if (locationHandler != null) {
                    locationHandler.execute();
                }
            } catch (Exception e) {
                if (DEBUG)
                    Log.e(MoEHelper.TAG, "GeoTask : Location Handler not initialized" + e
                            .getMessage());
            }
        }

    }

    /**
     * Loads the location handler dynamically when the new location library is in use.
     */
    private void loadLocationLibrary(final Context mContext,
                                     final ArrayList tFences,
                                     final TYPE mType) {
        // Without Play Services no handler is loaded or initialized.
        if (MoEHelperUtils.checkPlayServices(mContext)) {
            if (MoEHelperUtils.isNewLocationlib()) {
                try {
                    if (DEBUG) {
                        Log.d(MoEHelper.TAG, "GeoTask: loadLocationLibrary: new location lib");
                    }
                    // Needs an accessible no-argument constructor on the loaded class; a missing
                    // class or constructor leaves the handler null instead of failing.
                    Class lHandler = Class.forName(
                            "com.moengage.locationlibrarynew.LocationHandlerImpl");
                    locationHandler = (LocationHandler) lHandler.newInstance();
                } catch (ClassNotFoundException e) {
                    if (DEBUG) {
                        Log.e(MoEHelper.TAG,
                                "GeoTask : loadLocationLibrary : did not find Location 7.3 " +
                                        "LocationHandler:" + e.getMessage());
                    }
                } catch (InstantiationException e) {
                    if (DEBUG) {
                        Log.e(MoEHelper.TAG,
                                "GeoTask : loadLocationLibrary : could not instantiate 7.3" +
                                        " LocationHandler:" + e.getMessage());
                    }
                } catch (IllegalAccessException e) {
                    if (DEBUG) {
                        Log.e(MoEHelper.TAG,
                                "GeoTask : loadLocationLibrary : could not instantiate" +
                                        " 7.3 LocationHandler:" + e.getMessage());
                    }
                }
            }
            // This is also reached when the new-library flag is false, in which case the handler
            // is still null and nothing is initialized.
            if (locationHandler != null) {
                locationHandler.initialize(mContext, tFences, mType);
            }
        }
    }

}
