/*
 * Handles geofence transition intents on the IntentService worker thread. It checks that the
 * geofencing class exists and parses the event. It then drops events that carry an error or a
 * transition other than enter, exit or dwell. Each triggering geofence's request id is passed with
 * the transition type to MoEController.registerGeofenceHit, stopping at the first call that
 * returns false.
 */
package com.moe.pushlibrary;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.moe.pushlibrary.internal.MoEController;
import com.moe.pushlibrary.utils.MoEHelperUtils;

import java.util.List;

public class GeofenceIntentService extends IntentService {
	private static final boolean DEBUG = MoEHelperUtils.isDebugEnabled();

	public GeofenceIntentService() {
		super("geo-fence-transitions-service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Looking the class up by name first lets the service return quietly when the location
			// library is absent at run time, instead of failing on the first use of
			// GeofencingEvent.
			Class.forName("com.google.android.gms.location.GeofencingEvent");
		} catch (ClassNotFoundException e) {
			if (DEBUG)
				Log.e(MoEHelper.TAG, "Class definition not found");
			return;
		}

		GeofencingEvent geoFencingEvent = GeofencingEvent.fromIntent(intent);
		if (geoFencingEvent == null) {
			Log.e(MoEHelper.TAG, "GeofenceIntentService:Null geo fence transition event");
			return;
		}
		if (geoFencingEvent.hasError()) {
			// Three geofence-specific codes get their own names, and any other code is named by
			// CommonStatusCodes.
			Log.e(MoEHelper.TAG, "GeofenceIntentService:Received geo fence transition intent with error" + (geoFencingEvent.getErrorCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE ? "GEOFENCE_NOT_AVAILABLE" : (geoFencingEvent.getErrorCode() == GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES ? "GEOFENCE_TOO_MANY_GEOFENCES" : (geoFencingEvent.getErrorCode() == GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS ? "GEOFENCE_TOO_MANY_PENDING_INTENTS" : CommonStatusCodes.getStatusCodeString(geoFencingEvent.getErrorCode())))));
			return;
		}
		if (DEBUG)
			Log.d(MoEHelper.TAG, "GeofenceIntentService:Received geo fence transition intent");
		int recievedGeoFenceTranstionType = geoFencingEvent.getGeofenceTransition();
		if (!((recievedGeoFenceTranstionType == Geofence.GEOFENCE_TRANSITION_DWELL) || (recievedGeoFenceTranstionType == Geofence.GEOFENCE_TRANSITION_ENTER) || (recievedGeoFenceTranstionType == Geofence.GEOFENCE_TRANSITION_EXIT))) {
			Log.e(MoEHelper.TAG, "GeofenceIntentService:Transition type was not in our interest: " + recievedGeoFenceTranstionType);
			return; // not our interest
		}
		List<Geofence> triggeringGeofences = geoFencingEvent.getTriggeringGeofences();
		// An event with no triggering geofences ends here without logging.
		if (triggeringGeofences == null || triggeringGeofences.isEmpty()) {
			return;
		}
		if (DEBUG)
			Log.d(MoEHelper.TAG, "GeofenceIntentService:Received geo fences count: " + triggeringGeofences.size());
		for (Geofence geofence : triggeringGeofences) {
			if (DEBUG)
				Log.d(MoEHelper.TAG, "GeofenceIntentService:Registering geo fencing hit for GeoId: " + geofence.getRequestId());
			boolean registerGeofenceHit = (MoEController.registerGeofenceHit(geofence.getRequestId(), recievedGeoFenceTranstionType, getApplicationContext()));
			if (!registerGeofenceHit) {
				Log.e(MoEHelper.TAG, "GeofenceIntentService:Failed response");
				// Breaking here leaves the rest of the list unreported: with three geofences and a
				// failure on the second, the third is never sent.
				break;
			}

		}
	}
}
