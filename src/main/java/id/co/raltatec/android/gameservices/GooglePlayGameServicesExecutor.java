package id.co.raltatec.android.gameservices;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

public final class GooglePlayGameServicesExecutor implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Returns the one shared instance, but every call replaces its context and listener, so the
	 * last caller receives all later callbacks.
	 */
	public static GooglePlayGameServicesExecutor getInstance(Context aContext, MGooglePlayGameServicesExecutorListener aListener) {
		NLog.d("GooglePlayGameServicesExecutor", "getInstance()");

        if (mInstance == null) {
        	mInstance = new GooglePlayGameServicesExecutor();
        }

        mInstance.mContext = aContext;
        mInstance.mListener = aListener;

        return mInstance;
	}
	
	// is signed in?
	public final boolean isSignedIn() {
        NLog.d("GooglePlayGameServicesExecutor", "isSignedIn() called");

    	return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	// called when sign in to GPGS
	public final void signIn() {
		signIn(true);
	}

	public final void signIn(boolean aSignInClicked) {
		NLog.d("GooglePlayGameServicesExecutor", "signIn() called");
		if ((mGoogleApiClient == null) || !mGoogleApiClient.isConnected()) {
			NLog.d("GooglePlayGameServicesExecutor", "mGoogleApiClient init");
			// A new client is built only when none exists or the current one is not connected, and
			// a fresh client starts with no resolution pending. The old one is disconnected first,
			// so it stops calling back.
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
			}
			mGoogleApiClient = new GoogleApiClient.Builder(mContext, this, this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
			mResolvingConnectionFailure = false;
		}
		
		// Passing false connects silently, so a failure that needs user action is not resolved and
		// no callback follows.
		mSignInClicked = aSignInClicked;
		mGoogleApiClient.connect();
	}
	
    public final void signOut() {
        NLog.d("GooglePlayGameServicesExecutor", "signOut() called");
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        	mSignInClicked = false;
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
        // The listener is told of sign-out even if the client was never connected.
        if (mListener != null) {
        	mListener.onSignedOut(TError.KErrNone);
        }
    }

    
    /**
     * Must be forwarded from the activity's onActivityResult; other request codes are ignored.
     */
    public final void onActivityResult(int aRequestCode, int resultCode) {
        if (aRequestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                // A successful resolution reconnects, and onConnected then reports the sign-in.
                mGoogleApiClient.connect();
            } else {
                if (mListener != null) {
                	mListener.onSignedIn(TError.KErrGeneral, "Failed to sign in, Please try again");
                }
            }
        }
    }

    /**
     * Called when we are connected to the GoogleApiClient and ready to make GPGS calls.
     */
	@Override
	public final void onConnected(Bundle aConnectionHint) {
        NLog.d("GooglePlayGameServicesExecutor", "onConnected()");

        if (mListener != null) {
        	mListener.onSignedIn(TError.KErrNone, "");
        }
	}

    /**
	 * Called when we are disconnected from the GoogleApiClient Attempt to reconnect.
	 */
	@Override
	public final void onConnectionSuspended(int aCause) {
        NLog.d("GooglePlayGameServicesExecutor", "onConnectionSuspended()");

		// Reconnects at once, whatever the cause.
		mGoogleApiClient.connect();
	}

    /**
	 * Try to sign in the user.
	 */
	@Override
	public final void onConnectionFailed(ConnectionResult aConnectionResult) {
        NLog.d("GooglePlayGameServicesExecutor", "onConnectionFailed :: error code: " + aConnectionResult.getErrorCode());
        NLog.d("GooglePlayGameServicesExecutor", "onConnectionFailed :: error message: " + aConnectionResult.getErrorMessage());

		// While a resolution is in progress, further failures are ignored so that a second sign-in
		// flow is not launched on top of the first.
		if (mResolvingConnectionFailure) {
			NLog.d("GooglePlayGameServicesExecutor", "onConnectionFailed :: Already resolving");
			return;
		}
		
		// launch the sign-in flow if the user clicked the sign-in button
		if (mSignInClicked) {
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			NLog.d("GooglePlayGameServicesExecutor", "onConnectionFailed :: launch the sign-in flow");
			// Attempt to resolve the connection failure using BaseGameUtils.
			if (!BaseGameUtils.resolveConnectionFailure((FragmentActivity)mContext, mGoogleApiClient, aConnectionResult,
					RC_SIGN_IN, "There was an issue with sign in, please try again later.")) {
				NLog.d("GooglePlayGameServicesExecutor", "onConnectionFailed :: resolveConnectionFailure() called");
				// No resolution was started, so clear the flag to let a later failure try again.
				mResolvingConnectionFailure = false;
			}
		}
	}

	
	private Context mContext;
	private MGooglePlayGameServicesExecutorListener mListener;

	private GoogleApiClient mGoogleApiClient;

	// are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;
	
	// Has the user clicked the sign-in button?
	private boolean mSignInClicked = false;
	
	/**
	 * Request code passed to the resolution flow and matched in onActivityResult.
	 */
	private static int RC_SIGN_IN = 9001;
	
	private static GooglePlayGameServicesExecutor mInstance;

    private GooglePlayGameServicesExecutor() {
    }

}
