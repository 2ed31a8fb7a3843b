/*
 * Stand-in for android.support.v4.app.ActivityCompat (Android support library, not served by any
 * registry here): only the member the SDK calls.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	/**
	 * Asks the platform for the permissions (API 23 and up, where the SDK calls it); the answer
	 * comes back to the activity's onRequestPermissionsResult.
	 */
	public static void requestPermissions(Activity aActivity, String[] aPermissions, int aRequestCode) {
		// No fallback below API 23 here, unlike the support library.
		aActivity.requestPermissions(aPermissions, aRequestCode);
	}
}
