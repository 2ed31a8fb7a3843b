/*
 * Checks a saved or Smart Lock login token against the server and reports the result through a
 * listener. authenticateMgTokenL picks the token: the saved mg token first, then the play-now
 * token, and if neither exists it asks Smart Lock for a credential. doAuthenticate sends the token
 * on HTTP slot 0, and OnComplete passes the reply to handleAuthenticateMgToken, which saves the
 * member and the shared account. On a login run where the saved token changed, a Smart Lock
 * retrieve-then-store round trip sends the final report; otherwise the report is immediate and a
 * profile picture download may start on slot 1. mForLogin, mFirstMgToken, mLoginSource and mMember
 * carry state between these asynchronous callbacks.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpGetRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;

import java.nio.channels.NotYetBoundException;

/**
 * AuthenticationManager - This is the business logic layer code for authentication
 *
 */
public class AuthenticationManager implements MHttpTaskManagerListener, SmartlockManagerListener {

    private static final String KTag = "AuthenticationManager";
    private Context mContext;
    private AuthenticationManagerListener mAuthListener;
    private SharedPreferencesManager mPrefsManager;
	private SharedSettingsManager mSharedSettingsMgr;
    private SmartlockManager mSmartlockMgr;
    /**
     * Token that the current run started with; after a successful check it is compared with the
     * saved mg token to decide whether Smart Lock must store a credential.
     */
    private String mFirstMgToken="";
	/**
	 * Only authenticateForLogin sets this, and nothing resets it, so once set it stays true for
	 * this instance; it enables hiding the loading dialog and the Smart Lock store step.
	 */
	private boolean mForLogin = false;

    // http manager
    private JHttpTaskManager mHttpManager;
    /**
     * Slot indices into the two-slot task manager created in the constructor.
     */
    private static final int KHttpTaskIndexAuthenticateMgToken = 0;
    private static final int KHttpTaskIndexDownloadProfilePicture = 1;
    /**
     * Member from the last successful check; handleDownloadProfilePictureRequest reads it, so it
     * is set before the picture download is queued.
     */
    private SMember mMember;

	/**
	 * Holds "smartlock" when the token came from a Smart Lock credential; otherwise
	 * handleAuthenticateMgToken fills it from preferences, and that value then persists for later
	 * runs.
	 */
	private String mLoginSource;
    
    /**
     * Constructor
     *
     * @param		aContext		Context
     * @param		aListener		listener provided by client UI
     */
    public AuthenticationManager(Context aContext, AuthenticationManagerListener aListener) {

        // Two slots, one for the token check and one for the profile picture; completions come
        // back to this object.
        mHttpManager = new JHttpTaskManager( 2, this );

        mContext = aContext;
        mAuthListener = aListener;
        mPrefsManager = SharedPreferencesManager.getInstance(aContext);
		mSharedSettingsMgr = SharedSettingsManager.getInstance(aContext);
        // This object is registered as the Smart Lock listener, so retrieve and store results
        // arrive in the onCredential callbacks.
        mSmartlockMgr = SmartlockManager.getInstance(aContext, this);

		// local authentication listener to try to close the progress dialog
		mAuthListener = new AuthenticationManagerListener() {

			public void onAuthenticated(TError aError, String aMessage, SMember aMember) { 
				if( mForLogin ) {
					// On login runs mContext must be an Activity, or this cast fails.
					SdkUtils.hideLoadingDialog((Activity)mContext);
				}
				
				aListener.onAuthenticated(aError, aMessage, aMember);
			}
			
		};
    }

	/**
	 * doAuthenticate - check the given mg token to service provider
	 *
	 * @param		aToken 			mg_token that need to be authenticated
	 */
	private void doAuthenticate(String aToken) {
        NLog.d(KTag, "authenticateMgTokenL - sending request");

        // Puts the token request package into slot 0 before Execute runs it, replacing any earlier
        // package in that slot.
        mHttpManager.SetPckg( KHttpTaskIndexAuthenticateMgToken, 
        		MgSdkRequestFactory.GetMgTokenAuthenticationRequestPckg(mContext.getApplicationContext(), aToken) );
        mHttpManager.Execute( KHttpTaskIndexAuthenticateMgToken, true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout );
	}

    /**
     * authenticateForLogin - start the authentication with this property
     */
    public void authenticateForLogin() {
        mForLogin = true;

		SdkUtils.showConnectingToPlatformDialog((Activity)mContext, true);

        authenticateMgTokenL();
    }

    /**
     * authenticateMgTokenL
     *
     * Call this method to authenticate mg_token.
     * mg_token is read from the saved preferences (mg token or play-now token);
     * if none is saved, the smartlock credentials are retrieved instead.
     * The result is reported through the authentication listener.
     */
    public void authenticateMgTokenL() {

        // The constructor always installs the wrapper, so this exception is thrown only after
        // setAuthListener(null).
        if( mAuthListener == null ) {
        	// make sure mAuthListener is set
        	NLog.d(KTag, "authenticateMgTokenL - mAuthListener is null");
            throw new NotYetBoundException();
        }

        mFirstMgToken = mPrefsManager.loadMgToken();
        // The play-now token is used only when the mg token is null or empty.
        if( mFirstMgToken == null || mFirstMgToken.isEmpty() ) {
            String token = mPrefsManager.loadPlayNowToken();
            if( token != null && !token.isEmpty() ) {
                mFirstMgToken = token;
            }
        }

        NLog.d(KTag, "authenticateMgTokenL - mFirstMgToken is set: " + (mFirstMgToken != null && mFirstMgToken.length() != 0));
        // With no stored token, a Smart Lock retrieve is started, and the flow continues in
        // onCredentialRetrieved with the retrieve request code.
        if( mFirstMgToken==null || mFirstMgToken.length() == 0 ) {
            NLog.d(KTag, "authenticateMgTokenL - mg_token is null");

			mSmartlockMgr.retrieveSmartlockCredentials(false, Constants.KMgSmartlockRetrieveRequestCode);
        }
        else {
			doAuthenticate(mFirstMgToken);
        }
    }

    /**
     * HTTP manager callback
     *
     * @param aHttpMgr
     * @param aIndex
     * @param aResponse
     */
    @Override
    public void OnComplete(JHttpTaskManager aHttpMgr, int aIndex, JHttpResponse aResponse) {        
    	NLog.d(KTag, "OnComplete");
    	
    	// A validation failure of the token check is reported as KErrBadDescriptor; a failed picture
    	// download is not, as the authentication was already reported.
    	if( SdkUtils.validateResponse(mContext, aResponse)!=null ) {
    		if( aIndex == KHttpTaskIndexAuthenticateMgToken ) {
    			mAuthListener.onAuthenticated( TError.KErrBadDescriptor , "", null);
    		}

        } else {
            // Dispatches successful responses by slot index; any other index is ignored.
            switch( aIndex ) {
                case KHttpTaskIndexAuthenticateMgToken:
					handleAuthenticateMgToken( aResponse );
                    break;

                case KHttpTaskIndexDownloadProfilePicture:
                    handleDownloadProfilePictureRequest(aResponse);
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * Handles the mg_token authentication response: saves the member and
	 * notifies the listener, or reports the error.
	 *
	 * @param aResponse
	 */
	private void handleAuthenticateMgToken(JHttpResponse aResponse) {
		AuthenticationResponse taResponse = MgSdkResponseParser.ToAuthenticationResponse(aResponse.Content());

		// An unparsable body is reported as KErrBadDescriptor, the same error as a failed
		// validation.
		if( taResponse==null ) {
			mAuthListener.onAuthenticated(TError.KErrBadDescriptor, "", null);
			return;
		}

        int err = taResponse.getError();
        SMember m = taResponse.getMember();
		if( err == TError.KErrNone.Number() ) {
            
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + taResponse.getError());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + taResponse.getMessage());
            
            // A success code without a member is reported as KErrCorrupt, and nothing is saved.
            if (m == null) 
            {
                NLog.d(KTag, "member==null");
                
                mAuthListener.onAuthenticated(TError.KErrCorrupt, "", null);
                return;
            }
            else
            {
                // The temporary-guest flag is copied from preferences only for play-now logins.
                if( mPrefsManager.loadIsLoginFromPlayNow() ) {
                    m.setIsTemporaryGuest( mPrefsManager.loadPlayNowIsTemporaryGuest() );
                }

				// A value already set, such as "smartlock" from onCredentialRetrieved, takes
				// priority over the saved login source.
				mLoginSource = mLoginSource==null ? mPrefsManager.loadLoginSource() : mLoginSource ;
                m.setLoginSource(mLoginSource);

                NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
                NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token is set: " + (m.getToken() != null));

                // The member is saved before the shared account is built, and the last acquired
                // server is cleared.
                mPrefsManager.saveMember(m);
				// remove last acquired server
				mPrefsManager.saveLastServer(null);

                // add token to shared account
                mSharedSettingsMgr.saveSharedAccount(new SAccount(m.getUsername(), m.getToken(),
												ManifestData.getGameName(mContext),
                                                NDateTimeUtils.GetCurrentDateTime(),
                                                m.getIsTemporaryGuest(),
										        mPrefsManager.loadIsLoginFromPlayNow(),
										        mPrefsManager.loadLoginSource()));
            }
        }
		else {
			// Server error codes are mapped: access denied and unknown pass through, and any other
			// code becomes KErrGeneral.
			if( err == TError.KErrAccessDenied.Number() ) {
                mAuthListener.onAuthenticated(TError.KErrAccessDenied, "", null);
			} else if( err == TError.KErrUnknown.Number() ) {
				mAuthListener.onAuthenticated(TError.KErrUnknown, "", null);
			} else {
				mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
			}
			
			return;
		}

		NLog.d(KTag, "OnComplete - finishing");
		
		// set analytics user attributes
        RaltatecAndroidSdk.getInstance((Activity)mContext).events().setUserAttributes();
        
        // On a login run that is not the first app open, a changed mg token (compared
        // case-insensitively) moves the final report to onCredentialStored after Smart Lock stores
        // the new token; in that branch no picture is downloaded.
        if( mForLogin && !mPrefsManager.isFirstOpenApps() && !mFirstMgToken.equalsIgnoreCase(mPrefsManager.loadMgToken()) ) {
            // need to store smartlock credentials
            mSmartlockMgr.retrieveSmartlockCredentials(true, Constants.KMgSmartlockStoreRequestCode);
        }
		else {
			// This matches onCredentialStored, so each successful login raises the rating counter
			// once, whichever branch reports it.
			mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter()+1);

			SdkUtils.showTopToast((Activity)mContext, String.format("Welcome %s", mPrefsManager.loadLastFullname()));

			mMember = m;

			if (m.getImageUrl() != null) {
				if (m.getImageUrl().length() > 0) {
					// The local file name comes from the image URL, and the download is skipped if
					// a file with that name already exists.
					String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());

					if (!SdkUtils.isFileExist(mContext, pictureName)) {
						JHttpGetRequest request = new JHttpGetRequest(m.getImageUrl());
						NLog.d(KTag, "Download profile picture for GET url - " + request.Url());
						mHttpManager.SetPckg(KHttpTaskIndexDownloadProfilePicture, request);
						// The picture download uses its own fixed timeouts instead of the
						// token-check constants.
						mHttpManager.Execute(KHttpTaskIndexDownloadProfilePicture, true, 4000, 8000);
					} else {
						NLog.d(KTag, "Profile picture already exist");
					}
				} else {
					NLog.d(KTag, "Server does not provide profile picture");
				}
			} else {
				NLog.d(KTag, "Server does not provide profile picture");
			}

			// The listener is told about success before any picture download finishes; the bitmap
			// is attached to this same member object later.
			mAuthListener.onAuthenticated(TError.KErrNone, taResponse.getMessage(), m);
		}
	}

    /*
        Save the downloaded profile picture and attach it to the member
    */
    private void handleDownloadProfilePictureRequest(JHttpResponse aResponse) {
        NLog.d(KTag, "Profile Picture downloaded: ");

        // Decodes the whole response body as an image.
        Bitmap downloadedImage = BitmapFactory.decodeByteArray(aResponse.Content(), 0, aResponse.Content().length);
        String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
        SdkUtils.saveImageToInternal(mContext, downloadedImage, pictureName);
        // mMember is the object already passed to the listener, so the caller sees the bitmap on
        // that member.
        mMember.setImageBitmap(downloadedImage);
    }

    /*
     ********************** SMARTLOCK CREDENTIALS LISTENER **********************
      */

    @Override
    public void onCredentialDeleted(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialDeleted() called");
    }

    @Override
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
        NLog.d(KTag, "onCredentialRetrieved() called");
        // The request code tells the two Smart Lock uses apart: retrieving a token to log in, or
        // fetching the current credential before storing.
        if( aRequestCode == Constants.KMgSmartlockRetrieveRequestCode ) {
            if( aError == TError.KErrNone ) {
                NLog.d(KTag, "Login with smartlock credentials");
				// The source is set before the request so that handleAuthenticateMgToken records
				// it on the member.
				mLoginSource = "smartlock";
				// The credential's password is sent as the token.
				doAuthenticate( aCredential.getPassword() );
            }
            else {
                // A failed retrieve is reported at once, with no server call.
                mAuthListener.onAuthenticated(TError.KErrGeneral, "", null);
            }
        }
        else if( aRequestCode == Constants.KMgSmartlockStoreRequestCode ) {

    		// The existing credential id is passed on only when retrieval succeeded; otherwise
    		// null is passed.
    		String cid = null;
    		if( aError == TError.KErrNone ) {
    			cid = aCredential.getId();
    		}
    			
            // Stores the mg token that handleAuthenticateMgToken just saved, labeled with the
            // platform name.
            mSmartlockMgr.storeSmartlockCredential(cid,
                    String.format("%s Credential", ManifestData.getPlatform(mContext).getName()),
                    mPrefsManager.loadMgToken());
        }
    }

    @Override
    public void onCredentialStored(TError aError, Credential aCredential) {
        NLog.d(KTag, "onCredentialStored() called");

		// This finishes a login begun in the store branch of handleAuthenticateMgToken; it reports
		// success whatever aError is, using the member loaded from preferences.
		mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter()+1);

		SdkUtils.showTopToast((Activity)mContext, String.format("Welcome %s", mPrefsManager.loadLastFullname()));

        mAuthListener.onAuthenticated(TError.KErrNone, "", mPrefsManager.loadLastMember());
    }

    /**
     * JHttpTaskManager Callback
     *
     * @param aHttpMgr
     * @param aIndex
     */
    @Override
    public void OnCancelled(JHttpTaskManager aHttpMgr, int aIndex) {
    	// A cancelled task does not notify the listener.
    	NLog.d(KTag, "OnCancelled");
    	
    }

    /**
     * JHttpTaskManager Callback
     *
     * @param aHttpMgr
     * @param aIndex
     */
    @Override
    public void OnProgress(JHttpTaskManager aHttpMgr, int aIndex, final double aPercentage) {
    	NLog.d(KTag, "OnProgress - aPercentage: " + aPercentage);
    }

    /**
     * setAuthListener
     *
     * The listener is for notifying the login result.
     *
     * @param
     *          aAuthListener    A new listener, this may override the listener set at the constructor.
     */
    public void setAuthListener(AuthenticationManagerListener aAuthListener) {
        // This replaces the dialog-hiding wrapper installed by the constructor.
        mAuthListener = aAuthListener;
    }

}
