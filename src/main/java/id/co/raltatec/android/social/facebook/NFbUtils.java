/*
 * Runs Facebook login for an activity and reports the outcome to an IFbSessionObserver. Login
 * refreshes an unexpired current token. It falls back to doLogin when there is no token, the token
 * has expired, or the refresh fails. doLogin logs out any existing session, registers callbacks on
 * a fresh CallbackManager and starts the read-permission login flow. The host activity must pass
 * its onActivityResult calls to this class so the stored CallbackManager can deliver the login
 * result. Successful paths store the token through JFbSharedPreferencesManager.
 */
package id.co.raltatec.android.social.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.util.Arrays;

public final class NFbUtils {

	/**
	 * Replaced on each doLogin and null before the first one, in which case onActivityResult does
	 * nothing.
	 */
	private static CallbackManager callbackmanager;

	/**
	 * Set true after a successful refresh or login and false when doLogin logs out an existing
	 * session.
	 */
	private static boolean mLoggedIn = false;

	public static void Login(final Activity aActivity,
							 final IFbSessionObserver aObserver) {

		NLog.d("NFbUtils", "login()");

		if (!FacebookSdk.isInitialized()) {

			FacebookSdk.sdkInitialize(aActivity);

		}

		if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {

			doLogin(aActivity, aObserver);

		} else {

			NLog.d("NFbUtils", "AccessToken already exist. Refreshing access token");

			AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

				@Override
				public final void OnTokenRefreshed(AccessToken accessToken) {

					NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.OnTokenRefreshed");

					// Takes the token from the SDK's current token rather than from the callback
					// argument.
					String accTkn = AccessToken.getCurrentAccessToken().getToken();

					NLog.d("NFbUtils", "accessToken received");

					JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accTkn);

					mLoggedIn = true;

					aObserver.onAuthenticate(TError.KErrNone, accTkn);

				}

				@Override
				public final void OnTokenRefreshFailed(FacebookException exception) {

					NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.OnTokenRefreshFailed");

					NLog.d("NFbUtils", exception.getMessage());

					NLog.d("NFbUtils", "Login.AccessTokenRefreshCallback.retryLogin");

					// A failed refresh falls back to the full interactive login with the same
					// activity and observer.
					doLogin(aActivity, aObserver);

				}

			});

		}

	}

	private static void doLogin(final Activity aActivity,
								final IFbSessionObserver aObserver) {

		NLog.d("NFbUtils", "Going to do normal facebook login.");

		if (!FacebookSdk.isInitialized()) {

			FacebookSdk.sdkInitialize(aActivity);

		}

		if (AccessToken.getCurrentAccessToken() == null) {

			NLog.d("NFbUtils", "Facebook already logged out.");

		} else {

			NLog.d("NFbUtils", "Facebook is going to be logged out.");

			// An existing session is ended before the new flow starts, and the stored token is
			// blanked to match.
			LoginManager.getInstance().logOut();

			// Clear saved access token

			JFbSharedPreferencesManager.getInstance(aActivity).clearAccessToken();

			mLoggedIn = false;

		}

		// A new manager on each attempt means only the latest login's callbacks receive forwarded
		// activity results.
		callbackmanager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackmanager,
													new FacebookCallback() {

			@Override
			public final void onSuccess(Object aResult) {

				NLog.d("NFbUtils", "Login.FacebookCallback.onSuccess");

				String accTkn = ((LoginResult) aResult).getAccessToken().getToken();

				NLog.d("NFbUtils", "accessToken received");

				JFbSharedPreferencesManager.getInstance(aActivity).saveAccessToken(accTkn);

				// Here the observer is told before mLoggedIn is set, the reverse of the refresh
				// path.
				aObserver.onAuthenticate(TError.KErrNone, accTkn);

				mLoggedIn = true;

			}

			@Override
			public final void onCancel() {

				NLog.d("NFbUtils", "Login.FacebookCallback.onCancel");

				// Cancel and error both report a null token with different TError codes and leave
				// mLoggedIn unchanged.
				aObserver.onAuthenticate(TError.KErrCancel, null);

			}

			@Override
			public final void onError(FacebookException error) {

				NLog.d("NFbUtils", "Login.FacebookCallback.onError");

				NLog.d("NFbUtils", error.getMessage());

				aObserver.onAuthenticate(TError.KErrGeneral, null);

			}

		});

		// The result comes back through the activity's onActivityResult, which must call
		// NFbUtils.onActivityResult for the callbacks above to run.
		LoginManager.getInstance().logInWithReadPermissions(aActivity,
															Arrays.asList("email",
																		  "user_photos",
																		  "public_profile"));

	}

	public static void onActivityResult(int aRequestCode,
										int aResultCode,
										Intent aData) {

		NLog.d("NFbUtils", "onActivityResult()");

		if (callbackmanager != null) {

			callbackmanager.onActivityResult(aRequestCode, aResultCode, aData);

		}

	}

}
