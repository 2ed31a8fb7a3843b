/*
 * Runs the SDK's account flows: Facebook, Google, guest (PlayNow) and username/password login,
 * registration, credential update, password reset with secret questions, and Facebook binding.
 * Each flow fills its own numbered slot in one JHttpTaskManager with SetPckg and starts it with
 * Execute. OnComplete then sends the reply, by slot number, to a handler that parses it, stores
 * the member through SharedPreferencesManager and SharedSettingsManager, and reports to the
 * AccountManagerListener. The fields mLoginSource, mEmail, mMember and mPictureMember carry state
 * from a request to its reply, so they are set before Execute. A successful login may start a
 * follow-up profile-picture download that finishes after the listener has already been told of
 * success.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import id.co.raltatec.android.common.NAppUtils;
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
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;
import id.co.raltatec.android.sdk.core.net.response.SecretQuestionResponse;
import id.co.raltatec.android.social.facebook.IFbSessionObserver;
import id.co.raltatec.android.social.facebook.NFbUtils;
import id.co.raltatec.android.social.gplus.IGpObserver;
import id.co.raltatec.android.social.gplus.NGpUtils;

import java.security.SecureRandom;

/**
 * Listens to its own HTTP task manager, so every reply, cancellation and progress report for the
 * eleven request slots comes back here. mContext must be an Activity: the social logins,
 * onActivityResult-driven flows and every SDK event call cast it, and any other Context fails with
 * ClassCastException on those paths.
 */
public class AccountManager implements MHttpTaskManagerListener {

    private static final String KTag = "AccountManager";

    /**
     * Slot numbers in mHttpManager. OnComplete tells replies apart only by this number, so each
     * must be unique and below the capacity given to the manager. Adding a flow needs a new index,
     * a larger capacity and a new case in OnComplete.
     */
    private static final int KHttpTaskIndexAuthenticateFBLogin      = 0;
    private static final int KHttpTaskIndexAuthenticateGPlusLogin   = 1;
    private static final int KHttpTaskIndexAuthenticateMGLogin      = 2;
    private static final int KHttpTaskIndexAuthenticatePlayNow      = 3;
    private static final int KHttpTaskIndexRegisterPlayNowLogin     = 4;
    private static final int KHttpTaskIndexMGRegistration           = 5;
    private static final int KHttpTaskIndexUpdateCredentials        = 6;
    private static final int KHttpTaskIndexResetPassword            = 7;
    private static final int KHttpTaskIndexGetSecretQuestion        = 8;
    private static final int KHttpTaskIndexBindFacebookAccount      = 9;
    private static final int KHttpTaskIndexDownloadProfilePicture   = 10;

    /**
     * Alphabet for genRandomPassword: 26 upper-case letters, 26 lower-case letters, 10 digits and
     * 24 symbols, 86 characters in all.
     */
    private static final char[] mCharacters =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]".toCharArray();

    private Context mContext;
    private AccountManagerListener mListener;
    /**
     * Capacity 11 covers the slot indexes 0 to 10 declared above.
     */
    private JHttpTaskManager mHttpManager = new JHttpTaskManager(11, this);
    private SharedPreferencesManager mPrefsManager     = null;
    private SharedSettingsManager mSharedSettingsMgr  = null;
    /**
     * Email from the last doResetPassword call. getSecretQuestion sends only the context, so
     * handleGetSecretQuestion takes the address from here to report alongside the questions.
     */
    private String mEmail;
    /**
     * Source tag of the login in flight. Each entry method sets it before its request, and it is
     * read when the reply arrives. handleLoginRequest stamps it on the member and the shared
     * account and then resets it to an empty string. OnComplete passes it to onRegistration after
     * a registration reply.
     */
    private String mLoginSource;

    /**
     * Last member accepted by a successful login, registration, credential update or Facebook
     * binding.
     */
    private SMember mMember;
    /** The member whose profile picture is being downloaded. */
    private SMember mPictureMember;

    /**
     * Keeps the context as given rather than its application context, because later calls cast it
     * to Activity. Request factories receive the application context instead.
     */
    public AccountManager(Context aContext, AccountManagerListener aListener) {
        mPrefsManager = SharedPreferencesManager.getInstance(aContext);
        mSharedSettingsMgr  = SharedSettingsManager.getInstance(aContext);
        mContext = aContext;
        mListener = aListener;
    }

    /*
     * Authenticates to raltatec server with a Facebook access token.
     */
    private void authenticateRaltatecFromFbToken(String aFbToken) {
        // The tag must be set before Execute, because handleLoginRequest reads mLoginSource when
        // the reply lands in slot 0.
        mLoginSource = "facebook";
        mHttpManager.SetPckg(KHttpTaskIndexAuthenticateFBLogin,
            MgSdkRequestFactory.GetFbAuthenticationRequestPckg(mContext.getApplicationContext(), aFbToken));
        mHttpManager.Execute(KHttpTaskIndexAuthenticateFBLogin,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }
    
    /*
     * Authenticates to raltatec server with a Google access token.
     */
    private void authenticateRaltatecFromGpToken(String aGpToken) {
        // Same path as the Facebook variant, but it uses slot 1 and the Google tag.
        mLoginSource = "google";
        mHttpManager.SetPckg(KHttpTaskIndexAuthenticateGPlusLogin,
            MgSdkRequestFactory.getGpAuthenticationRequestPckg(mContext.getApplicationContext(), aGpToken));
        mHttpManager.Execute(KHttpTaskIndexAuthenticateGPlusLogin,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    /*
     * Registers user to raltatec server.
     */
    private void register(int aHttpTask, String aUsername, String aPassword, String aEmail) {
        // Takes the slot from the caller so the reply handler can tell a guest registration in
        // slot 4 apart from other uses. mLoginSource is left as the caller set it.
        mHttpManager.SetPckg(aHttpTask,
            MgSdkRequestFactory.GetRegistrationRequestPckg(mContext.getApplicationContext(), aUsername, aPassword, aEmail));
        mHttpManager.Execute(aHttpTask,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    public void doPlatformRegistration(String aUsername, String aPassword, String aEmail) {
        // Uses fixed slot 5. On success its handler marks the member permanent, tags it Platform
        // and clears the saved last server, and OnComplete fires onRegistration.
        mLoginSource = "Platform";
        mHttpManager.SetPckg(KHttpTaskIndexMGRegistration,
            MgSdkRequestFactory.GetRegistrationRequestPckg(mContext.getApplicationContext(), aUsername, aPassword, aEmail));
        mHttpManager.Execute(KHttpTaskIndexMGRegistration,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    public void doAuthenticatePlayNowToken(String aToken) {
        // Sends a saved guest token in slot 3. handleLoginRequest then restores the
        // temporary-guest flag from the shared account or from preferences.
        mLoginSource = "PlayNow";
        mHttpManager.SetPckg(KHttpTaskIndexAuthenticatePlayNow,
            MgSdkRequestFactory.GetMgTokenAuthenticationRequestPckg(mContext.getApplicationContext(), aToken));
        mHttpManager.Execute(KHttpTaskIndexAuthenticatePlayNow,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    public void doAuthenticatePlatformLogin(String aToken, String aLoginSource) {
        // Shares slot 2 with doLoginPlatform, and both replies go through handleLoginRequest.
        // aLoginSource must be non-null, because that handler calls equalsIgnoreCase on it.
        mLoginSource = aLoginSource;
        mHttpManager.SetPckg(KHttpTaskIndexAuthenticateMGLogin,
            MgSdkRequestFactory.GetMgTokenAuthenticationRequestPckg(mContext.getApplicationContext(), aToken));
        mHttpManager.Execute(KHttpTaskIndexAuthenticateMGLogin,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    public void doLoginPlatform(String aUsername, String aPassword) {
        mLoginSource = "Platform";
        mHttpManager.SetPckg(KHttpTaskIndexAuthenticateMGLogin,
                MgSdkRequestFactory.GetMgAuthenticationRequestPckg(mContext.getApplicationContext(), aUsername, aPassword));
        mHttpManager.Execute(KHttpTaskIndexAuthenticateMGLogin,
                true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    public void doUpdateCredentials(String aUsername, String aPassword, String aEmail) {
        // The current raltatec token identifies the account whose credentials are being updated.
        String mgToken = mPrefsManager.loadMgToken();

        // The reply lands in slot 6. Its handler stores the member as a PlayNow account without
        // clearing the last server and without firing onRegistration.
        mLoginSource = "PlayNow";
        mHttpManager.SetPckg(KHttpTaskIndexUpdateCredentials,
                MgSdkRequestFactory.GetUpdateCredentialsRequestPckg(
                    mContext.getApplicationContext(),
                    aUsername, aPassword, aEmail, mgToken
                )
        );
        mHttpManager.Execute(KHttpTaskIndexUpdateCredentials,
                true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    public void doResetPassword(String aEmail, String aSecretQuestionId, String aAnswer) {
        // Kept so that, if the server answers access-denied and the flow moves on to the
        // secret-question request, the questions are reported against this address.
        mEmail = aEmail;
        mHttpManager.SetPckg(KHttpTaskIndexResetPassword,
            MgSdkRequestFactory.GetPasswordResetRequestPckg(mContext.getApplicationContext(), aEmail, aSecretQuestionId, aAnswer));
        mHttpManager.Execute(KHttpTaskIndexResetPassword,
            true, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    /**
     * Started only from handleResetPasswordRequest. Its reply, in slot 8, goes to
     * handleGetSecretQuestion.
     */
    private void getSecretQuestion() {
        mHttpManager.SetPckg(KHttpTaskIndexGetSecretQuestion,
                MgSdkRequestFactory.GetSecretQuestionPckg(mContext.getApplicationContext()));
        mHttpManager.Execute(KHttpTaskIndexGetSecretQuestion,
                false, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    /**
     * Pairs the Facebook token with the stored raltatec token. The reply in slot 9 is reported
     * through onBindFacebookFailed or onSuccess, never through onFailed.
     */
    private void bindFacebookAccount(String aFbToken, String aMgToken) {
        mHttpManager.SetPckg(KHttpTaskIndexBindFacebookAccount,
                MgSdkRequestFactory.GetBindFacebookRequestPckg(mContext.getApplicationContext(), aFbToken, aMgToken));
        mHttpManager.Execute(KHttpTaskIndexBindFacebookAccount,
                false, Constants.KMgHttpConnectionTimeout, Constants.KMgHttpReadTimeout);
    }

    /**
     * Returns KErrNone as soon as the Facebook login has been started, not when binding succeeds.
     * The outcome arrives later through the listener: onBindFacebookFailed if Facebook login
     * fails, otherwise whatever handleBindFacebookAccountRequest reports for the slot 9 reply.
     */
    public TError doBindFacebookAccount() {
        NLog.d(KTag, "doBindFacebookAccount() called");
        NFbUtils.Login((Activity) mContext, new IFbSessionObserver() { // Connect to Facebook
            @Override
            public void onAuthenticate(TError aError, String aAccessToken) {
                if (aError == TError.KErrNone) {
                    NLog.d(KTag, "Login OK.");
                    // Authenticate to Raltatec Server
                    bindFacebookAccount(aAccessToken, mPrefsManager.loadMgToken());
                } else {
                    NLog.d(KTag, "Login No. Error: " + aError.toString());
                    // Uses onBindFacebookFailed rather than onFailed, so a failed binding stays
                    // distinct from a failed login.
                    mListener.onBindFacebookFailed(aError, mContext.getString(SdkUtils.msgFailConnectFb));
                }
            }
        });
        return TError.KErrNone;
    }

    /**
     * Login in two steps: NFbUtils obtains a Facebook access token, then
     * authenticateRaltatecFromFbToken trades it at the raltatec server. If Facebook fails,
     * onFailed ends the flow and no server request is sent.
     */
    public void doFBLogin() {
        NLog.d(KTag, "doFBLogin() called");

        NFbUtils.Login((Activity) mContext, new IFbSessionObserver() { // Connect to Facebook
            @Override
            public void onAuthenticate(TError aError, String aAccessToken) {
                if (aError == TError.KErrNone) {
                    NLog.d(KTag, "Login OK.");
                    // Authenticate to Raltatec Server
                    authenticateRaltatecFromFbToken(aAccessToken);
                }
                else {
                    NLog.d(KTag, "Login No. Error: " + aError.toString());
                    mListener.onFailed(aError, mContext.getString(SdkUtils.msgFailConnectFb));
                }
            }
        });
    }

    public void doGPLogin() {
        // If NGpUtils already reports a session, this call only logs out and starts no login.
        // Otherwise it obtains a Google token, logs out of Google, and trades the token via
        // authenticateRaltatecFromGpToken.
        if(NGpUtils.isLoggedIn())
        {
            NGpUtils.logout();
        }
        else {
            NGpUtils.login((Activity) mContext, new IGpObserver() { // Connect to Google
                @Override
                public void onAuthenticate(TError aError, String aAccessToken) {
                    if (aError == TError.KErrNone) {
                        NLog.d(KTag, "Login OK.");
                        // Authenticate to Raltatec Server

                        //sign out
                        NGpUtils.logout();

                        //login with token
                        authenticateRaltatecFromGpToken(aAccessToken);
                    } else {
                        NLog.d(KTag, "Login No. Error: " + aError.toString());
                        // A Google failure ends the flow here, and no raltatec request is made.
                        mListener.onFailed(aError, mContext.getString(SdkUtils.msgFailConnectGoogle));
                    }
                }
            });
        }
    }

    /**
     * Guest login. It reuses the saved PlayNow token unless that token is missing or aCreateNew
     * asks for a fresh temporary account, in which case it registers one in slot 4 with generated
     * credentials. The login-from-PlayNow flag is saved first in both branches, so the SAccount
     * records written later carry it.
     */
    public void doPlayNowLogin(boolean aCreateNew) {
        mPrefsManager.saveIsLoginFromPlayNow(true);

        String tempAccountToken = mPrefsManager.loadPlayNowToken();

        // A null token, an empty token or aCreateNew each lead to a new account.
        if((tempAccountToken == null) || tempAccountToken.isEmpty() || aCreateNew){
            String tempAccountUsername;
            // Username = account prefix + last four digits of the current time value + last four
            // characters of the Android ID, upper-cased. For example, a time value ending 5678, an
            // ID ending 9f3a and a prefix ab give AB56789F3A.
            String unixTimeToStr 	= Long.toString(NDateTimeUtils.GetCurrentDateTime());
            unixTimeToStr 			= unixTimeToStr.substring(unixTimeToStr.length() - 4);			// gunakan 4 angka akhir dari unixTime
            // The substring calls need at least four characters here and in the time string, or
            // they throw StringIndexOutOfBoundsException.
            String deviceId 		= NAppUtils.GetAndroidId(mContext);
            deviceId 				= deviceId.substring(deviceId.length() - 4);	// use last 4 characters as ID
            tempAccountUsername = (ManifestData.getPlatform(mContext).getAccountPrefix() + unixTimeToStr + deviceId)
                                .toUpperCase();

            // Nothing in this class keeps the password once register() has built the request. The
            // guest account is reached again through the token the reply returns.
            String tempAccountPassword = genRandomPassword();
            mLoginSource = "PlayNow";	// temporary account is from Guest user

            NLog.d(KTag, String.format("Generated temporary user credential - username: %s", tempAccountUsername));

            register(KHttpTaskIndexRegisterPlayNowLogin, tempAccountUsername, tempAccountPassword,
                    String.format("%s@%s.com", tempAccountUsername, tempAccountUsername));
            return;
        }

        // Existing-token path: it authenticates in slot 3 instead of registering.
        doAuthenticatePlayNowToken(tempAccountToken);
    }

    /**
     * Picks 10 characters, each drawn uniformly from the 86 in mCharacters with SecureRandom.
     * nextInt(numChars) returns 0 to 85, so every draw is a valid index.
     */
    private String genRandomPassword() {
        SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        final int numChars = mCharacters.length;
        for (int i = 0; i < 10; i++) {
            int r = rand.nextInt(numChars);
            sb.append(mCharacters[r]);
        }
        return sb.toString();
    }

    /*
     * Implementation of MHttpTaskManagerListener interface
     */
    @Override
    public void OnComplete(JHttpTaskManager pTaskManager, int aIndex, JHttpResponse aResponse) {
        NLog.d(KTag, "OnComplete - start: aIndex = " + aIndex);

        // Transport and format failures are reported through onFailed before any per-task handler
        // runs; a failed profile-picture download is not, as the login was already reported.
        String responseValidationError = SdkUtils.validateResponse(mContext, aResponse);
        if (responseValidationError != null) {
            if (aIndex != KHttpTaskIndexDownloadProfilePicture) {
                mListener.onFailed(TError.KErrGeneral, responseValidationError);
            }
        } else {
            // Handlers run only for replies that passed validation. Each handler still checks for
            // a null parse result itself.
            switch (aIndex) {
                case KHttpTaskIndexAuthenticateFBLogin:
                case KHttpTaskIndexAuthenticateGPlusLogin:
                case KHttpTaskIndexAuthenticateMGLogin:
                case KHttpTaskIndexAuthenticatePlayNow:
                    handleLoginRequest(aResponse);
                    break;
                case KHttpTaskIndexRegisterPlayNowLogin:
                case KHttpTaskIndexMGRegistration:
                    handleRegisterCredentialRequest(aIndex, aResponse);
                    // onRegistration fires after the handler whatever its outcome, for both guest
                    // and platform registration. It uses mLoginSource as the starting call set it,
                    // because that handler does not reset the field.
                    RaltatecAndroidSdk.getInstance((Activity) mContext).events().onRegistration(mLoginSource);
                    break;
                case KHttpTaskIndexUpdateCredentials:
                    // Credential update reuses the registration handler but fires no registration
                    // event.
                    handleRegisterCredentialRequest(aIndex, aResponse);
                    break;
                case KHttpTaskIndexResetPassword:
                    handleResetPasswordRequest(aResponse);
                    break;
                case KHttpTaskIndexGetSecretQuestion:
                    handleGetSecretQuestion(aResponse);
                    break;
                case KHttpTaskIndexBindFacebookAccount:
                    handleBindFacebookAccountRequest(aIndex, aResponse);
                    break;
                case KHttpTaskIndexDownloadProfilePicture:
                    handleDownloadProfilePictureRequest(aResponse);
                    break;
                // Unknown indexes are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Cancellation is only logged.
     */
    @Override
    public void OnCancelled(JHttpTaskManager pTaskManager, int aIndex) {
        NLog.d(KTag, "OnCancelled");
    }

    /**
     * Progress is only logged and nothing is forwarded to the listener.
     */
    @Override
    public void OnProgress(JHttpTaskManager pTaskManager, int aIndex,
                           double aPercentage) {
        NLog.d(KTag, "OnProgress - aPercentage: " + aPercentage);
    }

    /**
     * Request code 0 is treated as the Google sign-in result: RESULT_OK reconnects NGpUtils,
     * RESULT_CANCELED reports KErrCancel with an empty message, and any other result code is
     * dropped. Every other request code is handed to NFbUtils.
     */
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        NLog.d(KTag, "onActivityResult Called");

        if (aRequestCode == 0) {
            if (aResultCode == Activity.RESULT_OK) {
                NGpUtils.reconnect();
            } else if (aResultCode == Activity.RESULT_CANCELED) {
                mListener.onFailed(TError.KErrCancel,"");
            }
        } else {
            NFbUtils.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    /**
     * When bNewMember is true, the saved last server is also cleared by storing null. Login and
     * both registrations pass true; credential update and Facebook binding pass false.
     */
    protected void saveMemberToPreferences(SMember aMember, boolean bNewMember) {
        mPrefsManager.saveMember(aMember);
        if (bNewMember) {
            mPrefsManager.saveLastServer(null);
        }
    }

    /**
     * Shared by slots 4, 5 and 6. A failure goes to onFailed with a message picked from the
     * server's error number. On success it sets the member's guest flag and source according to
     * aIndex, saves the member locally and in the shared account list, updates user attributes and
     * the login rating counter, and reports onSuccess.
     */
    private void handleRegisterCredentialRequest(int aIndex, JHttpResponse aResponse) {
        MgRegistrationResponse regResponse =
            MgSdkResponseParser.ToRegistrationResponse(aResponse.Content());

        if (regResponse == null) {
            NLog.d(KTag, "regResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
        } else {
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + regResponse.getError());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + regResponse.getMessage());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - additional_error_code: " + regResponse.getErrorCode());
            int err = regResponse.getError();

            // Error numbers are compared in order. The additional error code -101 is checked only
            // when getError matched none of the earlier cases, and anything left falls back to the
            // unknown-problem message.
            if (err != TError.KErrNone.Number()) {
                if (err == TError.KErrAlreadyExists.Number()) {
                    mListener.onFailed(TError.KErrAlreadyExists, mContext.getString(SdkUtils.lblUsernameAlreadyExist));
                } else if (err == TError.KErrAccessDenied.Number()) {
                    mListener.onFailed(TError.KErrAccessDenied, mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
                } else if (err == TError.KErrUnknown.Number()) {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgErrorServer));
                } else if (err == -40) {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordTooLong));
                } else if (err == -50) {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordTooShort));
                } else if (err == -51) {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblUsernameOrPasswordNotAllowed));
                } else if (err == -52) {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgEmailAlreadyUsed));
                } else if (regResponse.getErrorCode() == -101) {
                    mListener.onFailed(TError.KErrPermissionDenied, mContext.getString(SdkUtils.msgPasswordChanged));
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgUnknownProblem));
                }
            } else {
                SMember m = regResponse.getMember();

                if (m == null) {
                    NLog.d(KTag, "member==null");
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblCantSaveLoginStatus));
                } else {
                    // Only a guest registration in slot 4 yields a temporary guest; members from
                    // slot 5 and slot 6 are marked permanent.
                    if (aIndex == KHttpTaskIndexRegisterPlayNowLogin) {
                        m.setIsTemporaryGuest(true);
                    } else {
                        m.setIsTemporaryGuest(false);
                    }
                    NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
                    NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token received");
                    if (aIndex == KHttpTaskIndexMGRegistration) {
                        m.setLoginSource("Platform");
                        saveMemberToPreferences(m, true);
                    } else if (aIndex == KHttpTaskIndexRegisterPlayNowLogin) {
                        savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
                        m.setLoginSource("PlayNow");
                        saveMemberToPreferences(m, true);
                    } else if(aIndex == KHttpTaskIndexUpdateCredentials){
                        savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
                        m.setLoginSource("PlayNow");
                        saveMemberToPreferences(m, false);
                    }

                    // The shared entry takes the PlayNow-login flag from preferences, as last
                    // saved by doPlayNowLogin, not from this reply.
                    mSharedSettingsMgr.saveSharedAccount(new SAccount(m.getUsername(),
                            m.getToken(),
                            ManifestData.getGameName(mContext),
                            NDateTimeUtils.GetCurrentDateTime(),
                            m.getIsTemporaryGuest(),
                            mPrefsManager.loadIsLoginFromPlayNow(),
                            m.getLoginSource()));

                    RaltatecAndroidSdk.getInstance((Activity) mContext).events().setUserAttributes();
                    // Counts successful logins and registrations; the binding handler does not
                    // increment it.
                    mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

                    mMember = m;
                    mListener.onSuccess(TError.KErrNone, "", m);
                }
            }
        }
    }

    /**
     * Handles slot 9. Unlike the registration handler, it passes the server's own message to
     * onBindFacebookFailed on a server error. On success the member becomes a permanent account
     * under the PlayNow source and is stored without clearing the last server; onSuccess is
     * reported and the login rating counter is left unchanged.
     */
    private void handleBindFacebookAccountRequest(int aIndex, JHttpResponse aResponse)
    {
        NLog.d(KTag, "handleBindFacebookAccountRequest()");
        MgRegistrationResponse regResponse =
                MgSdkResponseParser.ToRegistrationResponse(aResponse.Content());
        if (regResponse == null) {
            NLog.d(KTag, "regResponse==null");
            mListener.onBindFacebookFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
        } else {
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + regResponse.getError());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + regResponse.getMessage());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - additional_error_code: " + regResponse.getErrorCode());
            int err = regResponse.getError();

            if (err != TError.KErrNone.Number()) {
                if (err == TError.KErrAlreadyExists.Number()) {
                    mListener.onBindFacebookFailed(TError.KErrAlreadyExists, regResponse.getMessage());
                }  else {
                    mListener.onBindFacebookFailed(TError.KErrUnknown, regResponse.getMessage());
                }
            } else {
                SMember m = regResponse.getMember();

                if (m == null) {
                    NLog.d(KTag, "member==null");
                    mListener.onBindFacebookFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblCantSaveLoginStatus));
                } else {
                    m.setIsTemporaryGuest(false);
                    NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
                    NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token received");

                    // Manually change the login source to Play Now
                    savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
                    m.setLoginSource("PlayNow");
                    saveMemberToPreferences(m, false);

                    mSharedSettingsMgr.saveSharedAccount(new SAccount(m.getUsername(),
                            m.getToken(),
                            ManifestData.getGameName(mContext),
                            NDateTimeUtils.GetCurrentDateTime(),
                            m.getIsTemporaryGuest(),
                            mPrefsManager.loadIsLoginFromPlayNow(),
                            m.getLoginSource()));

                    RaltatecAndroidSdk.getInstance((Activity)mContext).events().setUserAttributes();
                    mMember = m;
                    mListener.onSuccess(TError.KErrNone, "", m);
                }
            }
        }
    }

    /**
     * Handles slots 0 to 3. Server errors map to onFailed. On success it stamps mLoginSource on
     * the member, restores the temporary-guest flag for PlayNow logins, saves the member and the
     * shared account, and may start the profile-picture download in slot 10 before reporting
     * onSuccess.
     */
    private void handleLoginRequest(JHttpResponse aResponse) {

        byte[] content = aResponse.Content();

        // The decoded text is used only for the log, which shows its length and not the text: the
        // reply holds the member's token. If decoding fails, the log shows 0 and parsing still goes
        // ahead on the raw bytes.
        String decodedText = "";
        try {
            decodedText = new String(content, "UTF-8");
        }
        catch(Exception e)
        {}

        NLog.d(KTag, "Received response from auth request: " + decodedText.length() + " chars");

        AuthenticationResponse authResponse =
            MgSdkResponseParser.ToAuthenticationResponse(content);

        if (authResponse == null) {
            NLog.d(KTag, "authResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.msgInvalidServerResponse));
        } else {
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + authResponse.getError());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + authResponse.getMessage());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - additional_error_code: " + authResponse.getErrorCode());
            int err = authResponse.getError();

            // Same order as in registration: -101 in the additional code is checked only after
            // access-denied and unknown.
            if (err != TError.KErrNone.Number()) {
                if (err == TError.KErrAccessDenied.Number()) {
                    mListener.onFailed(TError.KErrAccessDenied, mContext.getString(SdkUtils.msgWrongUsernameOrPassword));
                } else if (err == TError.KErrUnknown.Number()) {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgErrorServer));
                } else if (authResponse.getErrorCode() == -101) {
                    mListener.onFailed(TError.KErrPermissionDenied, mContext.getString(SdkUtils.msgPasswordChanged));
                } else {
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.msgUnknownProblem));
                }
            } else {
                SMember m = authResponse.getMember();

                if (m == null) {
                    NLog.d(KTag, "member==null");
                    mListener.onFailed(TError.KErrUnknown, mContext.getString(SdkUtils.lblCantSaveLoginStatus2));
                } else {
                    m.setLoginSource(mLoginSource);
                    // For PlayNow logins the temporary flag set by this code replaces whatever the
                    // reply carried. It comes from the shared account with the same username, or
                    // from preferences when no such account exists.
                    if(mLoginSource.equalsIgnoreCase("PlayNow")){
                        SAccount sa = SharedSettingsManager.getInstance(mContext).getAccountFromUsername(m.getUsername());
                        if(sa != null){
                            m.setIsTemporaryGuest(sa.isTempAccount());
                        }
                        else {
                            m.setIsTemporaryGuest(mPrefsManager.loadPlayNowIsTemporaryGuest());
                        }
                        savePlayNowToken(m.getToken(), m.getIsTemporaryGuest());
                    }
                    NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
                    NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token received");

                    // Every successful login is saved as new, so the saved last server is cleared.
                    saveMemberToPreferences(m, true);

                    // Reads mLoginSource before it is cleared below; m.getLoginSource() holds the
                    // same value at this point.
                    mSharedSettingsMgr.saveSharedAccount(new SAccount(m.getUsername(),
                            m.getToken(),
                            ManifestData.getGameName(mContext),
                            NDateTimeUtils.GetCurrentDateTime(),
                            m.getIsTemporaryGuest(),
                            mPrefsManager.loadIsLoginFromPlayNow(),
                            mLoginSource));

                    NLog.d(KTag, "OnComplete - finishing");
                    // Cleared so no stale tag carries over. Every entry method that leads to slots
                    // 0 to 3 sets it again before sending.
                    mLoginSource = "";
                    // mMember must be set before the download starts. The check below reads
                    // mMember, and the download handler writes the picture into mPictureMember.
                    mMember = m;

                    RaltatecAndroidSdk.getInstance((Activity) mContext).events().setUserAttributes();
                    mPrefsManager.saveLoginRatingCounter(mPrefsManager.loadLoginRatingCounter() + 1);

                    // Perform downloading of profile picture in the background
                    // But don't do anything if no url is provided from server
                    if (m.getImageUrl() != null && m.getImageUrl().length() > 0) {
                        String pictureName = SdkUtils.getFileNameFromUrl(mMember.getImageUrl());
                        // The picture is fetched only when no file of that name is stored yet.
                        // When the file exists, it is not loaded into the member here.
                        if (!SdkUtils.isFileExist(mContext, pictureName)) {
                            JHttpGetRequest request = new JHttpGetRequest(m.getImageUrl());
                            NLog.d(KTag, "Download profile picture for GET url - " + request.Url());
                            mPictureMember = m;
                            mHttpManager.SetPckg(KHttpTaskIndexDownloadProfilePicture, request);
                            // Uses its own timeouts rather than the Constants values used by the
                            // account requests.
                            mHttpManager.Execute(KHttpTaskIndexDownloadProfilePicture,
                                    true, 4000, 8000);
                        } else {
                            NLog.d(KTag, "Profile picture already exist");
                        }
                    } else {
                        NLog.d(KTag, "Server does not provide profile picture");
                    }

                    // Called right after the download starts, so the member's bitmap may still be
                    // unset when the listener receives it. handleDownloadProfilePictureRequest
                    // attaches it later, and nothing notifies the listener when that happens.
                    mListener.onSuccess(TError.KErrNone, "", m);
                }
            }
        }
    }

    /**
     * Handles slot 7. An access-denied reply does not fail the flow: it starts the secret-question
     * request instead, so the listener next hears onGetSecretQuestion or onFailed. Any other error
     * passes the server's message to onFailed.
     */
    private void handleResetPasswordRequest(JHttpResponse aResponse) {
        ResetPasswordResponse resetPwResponse =
            MgSdkResponseParser.ToResetPasswordRequestResponse(aResponse.Content());

        if (resetPwResponse == null) {
            NLog.d(KTag, "emailResetResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
        } else {
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + resetPwResponse.getError());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + resetPwResponse.getMessage());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + resetPwResponse.getUrl());
            int err = resetPwResponse.getError();
            if (err != TError.KErrNone.Number()) {
                if (err == TError.KErrAccessDenied.Number()) {
                    getSecretQuestion();
                }
                else {
                    NLog.d(KTag, "error unknown");
                    mListener.onFailed(TError.KErrGeneral, resetPwResponse.getMessage());
                }
            } else {
                mListener.onResetSuccess(TError.KErrGeneral, mContext.getString(SdkUtils.lblSuccessfulResetPassword));
            }
        }
    }

    /**
     * Handles slot 8. Any server error becomes a generic access-failure message. Success returns
     * the questions together with mEmail from doResetPassword.
     */
    private void handleGetSecretQuestion(JHttpResponse aResponse) {
        SecretQuestionResponse qstnResponse =
            MgSdkResponseParser.ToSecretQuestionResponse(aResponse.Content());

        if (qstnResponse == null) {
            NLog.d(KTag, "regResponse==null");
            mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.lblCantReadMessage));
        } else {
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + qstnResponse.getError());
            NLog.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + qstnResponse.getMessage());
            int err = qstnResponse.getError();

            if (err != TError.KErrNone.Number()) {
                mListener.onFailed(TError.KErrGeneral, mContext.getString(SdkUtils.msgFailAccessServer));
            } else {
                mListener.onGetSecretQuestion(TError.KErrNone, mEmail, qstnResponse.getQuestions());
            }
        }
    }

    /**
     * Decodes the downloaded bytes, saves them under the file name taken from the image URL of the
     * member whose download this is (mPictureMember), and attaches the bitmap to that member, also
     * when a later login has replaced mMember.
     */
    private void handleDownloadProfilePictureRequest(JHttpResponse aResponse) {
        NLog.d(KTag, "Profile Picture downloaded: ");

        Bitmap image = BitmapFactory.decodeByteArray(aResponse.Content(), 0, aResponse.Content().length);
        String pictureName = SdkUtils.getFileNameFromUrl(mPictureMember.getImageUrl());
        SdkUtils.saveImageToInternal(mContext, image, pictureName);
        mPictureMember.setImageBitmap(image);
    }

    /**
     * Cancels every slot. Because OnCancelled only logs, no listener callback follows for flows
     * stopped this way, and a caller waiting on onSuccess or onFailed hears nothing.
     */
    public void cancelAllTask(){
        mHttpManager.CancelAll();
    }

    /**
     * The token stored here is what doPlayNowLogin reads back with loadPlayNowToken. The
     * temporary-guest flag is stored whatever the permission check decides, and handleLoginRequest
     * falls back to it when no shared account matches the username.
     */
    public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest){
        if(!SdkUtils.isPermissionGranted(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            NLog.d(KTag, "savePlayNowToken true");
            mPrefsManager.savePlayNowToken(aToken);
        }
        else {
            NLog.d(KTag, "savePlayNowToken with empty String");
            mPrefsManager.savePlayNowToken("");
        }
        mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);
    }

}
