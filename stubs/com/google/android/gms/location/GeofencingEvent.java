package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GeofencingEvent: reads a geofence transition, or an error, from the
 * Intent that the device's geofencing service sends. The EXTRA_ names are that Intent's format.
 */
public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "gms.location.geofence_transition";
    public static final String EXTRA_REQUEST_IDS = "gms.location.geofence_request_ids";
    public static final String EXTRA_ERROR_CODE = "gms.location.geofence_error_code";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> fences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (final String id : ids) {
                fences.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }
                });
            }
        }
    }

    /** Null when the Intent carries neither a transition nor an error. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return fences;
    }
}
