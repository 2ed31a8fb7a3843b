/*
 * Signs in to Google+ through a GoogleApiClient kept in static fields and reports an OAuth token
 * to an IGpObserver. login builds and connects the client. onConnected reads the current person
 * and account name and, when a person exists, fetches a token on an AsyncTask whose result reaches
 * the observer on the main thread. onConnectionFailed launches resolution intents from the stored
 * activity, using mSignInProgress to tell a fresh failure from one during a resolution. All state
 * is static, so a second login replaces the activity, observer and client of the first.
 */
package id.co.raltatec.android.social.gplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender.SendIntentException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.IOException;

@SuppressLint("NewApi")
public final class NGpUtils {

	private static IGpObserver observer;

	static String TAG = "NGpUtils";
	private static String SCOPE_BASE = "oauth2:server:client_id:";
	private static String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	private static String SCOPE = SCOPE_BASE + CLIENT_ID;

	/* Client used to interact with Google APIs. */
	static GoogleApiClient mGoogleApiClient;
	/* Sign-in state: 0 after connecting, 1 after a failed resolution, 2 while a resolution intent is in progress. */
	static int mSignInProgress;
	/* Store the connection result from onConnectionFailed callbacks so that we can resolve them */
	static PendingIntent mSignInIntent;
	/**
	 * Error code of the latest failure handled while no resolution was in progress.
	 */
	static int mSignInError;
	/**
	 * True once a person is connected; false after logout or when no token is obtained.
	 */
	static boolean mLoggedIn = false;
	/**
	 * The activity from the latest login, which launches resolution and consent intents and is the
	 * context for GoogleAuthUtil.
	 */
	static Activity mActivity;

	@SuppressLint("NewApi")
	public static GoogleApiClient login(final Activity activity, IGpObserver obsr) {

		NLog.d(TAG, "start login...");

		mActivity = activity;

		observer = obsr;

		mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addConnectionCallbacks(new ConnectionCallbacks() {

			@Override
			public void onConnectionSuspended(int cause) {

				NLog.i(TAG, "onConnectionSuspended: " + cause);

			}

			@Override
			public void onConnected(Bundle connectionHint) {

				NLog.i(TAG, "onConnected");

				// Both calls need a connected client, which holds inside onConnected.
				Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

				String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

				if (currentUser != null) {

					NLog.i(TAG, "onConnected: Display Name = " + currentUser.getDisplayName());

					NLog.i(TAG, "onConnected: Email = " + email);

					// The token is fetched off the main thread. The observer hears of a token or
					// of a failed fetch.
					getAndUseAuthTokenInAsyncTask(email);

					// These are set before the background token result arrives, so isLoggedIn can
					// read true and later turn false if the fetch yields no token.
					mSignInProgress = 0;

					mLoggedIn = true;

				} else {

					// With no current person the default account is cleared and the client
					// disconnected, then connect starts a fresh attempt.
					logout();

					mGoogleApiClient.connect();

				}
			}
		}).addOnConnectionFailedListener(new OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult result) {

				NLog.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

				// An API_UNAVAILABLE failure is only logged.
				if (result.getErrorCode() != ConnectionResult.API_UNAVAILABLE) {

					// With no resolution in progress (state 0 or 1), any error's resolution is
					// stored and launched. During a resolution (state 2), only SIGN_IN_REQUIRED
					// and RESOLUTION_REQUIRED relaunch the stored intent, and other codes are
					// ignored.
					if (mSignInProgress != 2) {

						NLog.i(TAG, "onConnectionFailed: mSignInProgress != STATE_IN_PROGRESS");

						mSignInIntent = result.getResolution();

						mSignInError = result.getErrorCode();
						
						if (mSignInIntent != null) {

							try {

								NLog.d(TAG, mSignInIntent.getIntentSender().toString());

								// Set to 2 before launching, so a failure arriving during the
								// resolution takes the in-progress branch below.
								mSignInProgress = 2;

								// Request code 0; the outcome arrives in the activity's
								// onActivityResult, after which reconnect can connect again.
								mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), 
										0, null, 0, 0, 0);
							} catch (SendIntentException e) {

								NLog.i(TAG, "Sign in intent could not be sent: " +
										e.getLocalizedMessage());

								// When the intent cannot be sent, the state drops to 1 and connect
								// retries, which returns here through the fresh-failure branch.
								mSignInProgress = 1;

								mGoogleApiClient.connect();
							}
						} else {

							NLog.d(TAG, "Google Play services wasn't able to provide an intent for some error types");

							// Relies on the activity to build a dialog for id 0.
							mActivity.showDialog(0);
						}
					} else {

						if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {

							// Reuses the intent stored by an earlier fresh failure, not this
							// result's resolution.
							if (mSignInIntent != null) {

								try {

									NLog.d(TAG, mSignInIntent.getIntentSender().toString());

									mSignInProgress = 2;

									mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), 
											0, null, 0, 0, 0);
								} catch (SendIntentException e) {

									NLog.i(TAG, "Sign in intent could not be sent: " +
											e.getLocalizedMessage());

									mSignInProgress = 1;

									mGoogleApiClient.connect();
								}
							} else {

								NLog.d(TAG, "Google Play services wasn't able to provide an intent for some error types");

								mActivity.showDialog(0);
							}
						} else if (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {

							if (mSignInIntent != null) {

								try {

									NLog.d(TAG, mSignInIntent.getIntentSender().toString());

									mSignInProgress = 2;

									mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), 
											0, null, 0, 0, 0);
								} catch (SendIntentException e) {

									NLog.i(TAG, "Sign in intent could not be sent: " +
											e.getLocalizedMessage());

									mSignInProgress = 1;

									mGoogleApiClient.connect();
								}
							} else {

								NLog.d(TAG, "Google Play services wasn't able to provide an intent for some error types");

								mActivity.showDialog(0);
							}
						}
					}
				}
			}
		}).addApi(Plus.API, new Plus.PlusOptions.Builder().build()).addScope(Plus.SCOPE_PLUS_LOGIN).build();
		mGoogleApiClient.connect();

		return mGoogleApiClient;
	}

	public static void reconnect() {

		// Does nothing before login or while a connection attempt is already running.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {

			mGoogleApiClient.connect();

		}
	}

	/**
	 * GoogleAuthUtil.getToken blocks, so this must run off the main thread. A recoverable error
	 * returns an empty string, any other failure null.
	 */
	private static String getAndUseToken(String email) {

		String token = "";

		try {

			try {

				// A scope string of "oauth2:" followed by space-separated scopes asks getToken for
				// an access token covering all of them.
				final String scope = "oauth2:" + "https://www.googleapis.com/auth/plus.login" + " " + "profile" + " " + "https://www.googleapis.com/auth/plus.me";
				token = GoogleAuthUtil.getToken(mActivity, email, scope);

				NLog.i(TAG, "onConnected: Token received");

			} catch (UserRecoverableAuthException e) {

				// Request code 0; the token stays the empty string it started as, which
				// onPostExecute treats as awaiting consent.
				mActivity.startActivityForResult(e.getIntent(), 0);

			} catch (IOException | GoogleAuthException e) {

				// Token is null on failure
				token = null;

			}
		} catch (Throwable e) {
			// Anything else thrown, including from launching the consent activity, becomes a
			// reported failure.
			token = null;
		}

		return token;
	}

	static void getAndUseAuthTokenInAsyncTask(String email) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				return getAndUseToken(email);

			}

			@Override
			protected void onPostExecute(String token) {

				NLog.i(TAG, "Access token retrieved:" + (token != null && !token.isEmpty()));

				if (token == null || token.isEmpty()) {
					// No token disconnects the client; the observer hears of a failure (null), while
					// a consent screen (empty) answers through onActivityResult.
					mGoogleApiClient.disconnect();
					mLoggedIn = false;
					if (token == null) {
						// Reports to the observer of the latest login, since the field is shared.
						observer.onAuthenticate(TError.KErrGeneral, null);
					}
				} else {
					observer.onAuthenticate(TError.KErrNone, token);
				}

			}

		};

		// doInBackground runs off the main thread and onPostExecute on it, so the observer is
		// always called on the main thread.
		task.execute();

	}

	public static void logout() {

		NLog.d(TAG, "logout");

		if (mGoogleApiClient != null) {

			// Clearing the default account needs the client, so it comes before disconnect; the
			// next connect starts without a chosen account.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

			mGoogleApiClient.disconnect();

			mLoggedIn = false;

		}
	}

	/**
	 * Reflects the flag set in onConnected and cleared when no token was obtained.
	 */
	public static boolean isLoggedIn() {
		return mLoggedIn;
	}

}
