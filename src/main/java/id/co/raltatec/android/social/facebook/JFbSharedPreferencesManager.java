/*
 * Keeps one process-wide handle on a private SharedPreferences file and writes the Facebook access
 * token into it. getInstance creates the instance lazily and reruns initL on every call, so the
 * held context and preferences come from the latest caller. A setup failure drops the instance and
 * returns null.
 */
package id.co.raltatec.android.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class JFbSharedPreferencesManager {

	private static JFbSharedPreferencesManager mInstance = null;

	private Context mContext = null;
	private SharedPreferences mSharedPrefs = null;

	private JFbSharedPreferencesManager() {

	}

	private void initL(Context aContext) {

		if (aContext == null) {

			throw new NullPointerException("Context is not ready.");

		}

		// Holding the application context rather than the given one keeps the shared instance from
		// holding on to an activity after it is destroyed.
		mContext = aContext.getApplicationContext();

		mSharedPrefs = mContext.getSharedPreferences("id.co.raltatec.android.social.facebook.shared_prefs", Context.MODE_PRIVATE);

	}

	/**
	 * Returns null for a null context or when setup throws. Otherwise the single shared instance
	 * is rebound to the latest context's application context on every call.
	 */
	public static JFbSharedPreferencesManager getInstance(Context aContext) {

		if (aContext == null) {

			return null;

		}

		if (mInstance == null) {

			mInstance = new JFbSharedPreferencesManager();

			try {

				mInstance.initL(aContext);

			} catch (Exception e) {

				mInstance = null;

				return null;

			}

		} else {

			try {

				mInstance.initL(aContext);

			} catch (Exception e) {

				mInstance = null;

				return null;

			}

		}

		return mInstance;

	}

	public final void saveAccessToken(String aAccessToken) {

		SharedPreferences.Editor spe = mSharedPrefs.edit();

		spe.putString("id.co.raltatec.android.social.facebook.access_token", aAccessToken);

		// apply updates memory at once and writes to disk in the background, so it returns without
		// waiting and reports no write failure.
		spe.apply();

	}

	public final void clearAccessToken() {

		// After a clear the key still exists and holds an empty string, so readers see an empty
		// value rather than a missing one.
		saveAccessToken("");

	}

}
