/*
 * Wraps the Google Play services Smart Lock credentials API so that callers can store, retrieve
 * and delete saved username and password credentials and get the outcome through a
 * SmartlockManagerListener. Each public operation first records the pending task and its inputs in
 * shared fields, then asks initApiClient for a connected client. If the client is not connected
 * yet, the operation returns and onConnected replays it from those fields once the connection is
 * up. Results come back from asynchronous ResultCallbacks, from resolution dialogs reported
 * through onActivityResult, or from the connection failure callbacks. Every listener callback
 * tears the client down, so the next operation builds a fresh one.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.Constants;

/**
 * One shared instance serves as the connection callback and the failure listener of its own
 * GoogleApiClient, so every connection event lands here and is routed by mSmartLockTask.
 */
public class SmartlockManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private final static String KTag = "SmartlockManager";

    /**
     * Records which operation is waiting on the client, so the connection callbacks know whether
     * to replay or fail a retrieve, store or delete.
     */
    public enum SmartLockTask{
        RETRIEVE,
        STORE,
        DELETE,
    }

    private GoogleApiClient mCredentialsApiClient;
    private Context mContext;
    private SmartlockManagerListener mListener;
    /**
     * Shared across every getInstance call, so each call overwrites the context and listener used
     * by any operation still in flight.
     */
    private static SmartlockManager mInstance;

    /**
     * Stays null until the first operation is started, and in that state the three connection
     * callbacks do nothing.
     */
    private SmartLockTask mSmartLockTask;
    private boolean mRetrieveLastAccountOnly = false;
    /**
     * Holds the credential to store or delete while the client connects; onConnected passes it
     * back into the matching operation.
     */
    private Credential mTempCredential;
    /**
     * Kept so that onConnected, the failure callbacks and onActivityResult report the request code
     * of the last retrieve call.
     */
    private int mRetrievedRequestCode;

    /**
     * Singleton
     */
    private SmartlockManager() {
    }

    /**
     * Reuses or creates the singleton, then rebinds it to the given context and to a new wrapper
     * around aListener; callers must pass a FragmentActivity, because the client setup and
     * teardown cast the context to one.
     */
    public static SmartlockManager getInstance(Context aContext, final SmartlockManagerListener aListener ) {
        if(mInstance == null) mInstance = new SmartlockManager();
        mInstance.mContext = aContext;
        // Every callback first stops the auto-managed client and only then forwards the result, so
        // a finished operation always releases its connection before the caller reacts.
        mInstance.mListener = new SmartlockManagerListener() {
            @Override
            public void onCredentialStored(TError aError, Credential aCredential) {
                mInstance.stopAutoManage();
                aListener.onCredentialStored(aError, aCredential);
            }

            @Override
            public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
                mInstance.stopAutoManage();
                aListener.onCredentialRetrieved(aError, aCredential, aRequestCode);
            }

            @Override
            public void onCredentialDeleted(TError aError, Credential aCredential) {
                mInstance.stopAutoManage();
                aListener.onCredentialDeleted(aError, aCredential);
            }
        };

        return mInstance;
    }

    /**
     * Returns true only when the client is already connected and can be used at once. Otherwise it
     * builds the client if needed, starts connecting and returns false, and the caller must wait
     * for onConnected to replay the task.
     */
    public boolean initApiClient() {
        boolean result = false;

        if (mCredentialsApiClient == null) {
            // enableAutoManage binds the client to the activity's lifecycle; the cast fails for a
            // context that is not a FragmentActivity, which isSmartLockAvailable rules out
            // beforehand.
            mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .enableAutoManage((FragmentActivity) mContext, this)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }

        if (!mCredentialsApiClient.isConnected()) {
            NLog.d(KTag, "connecting");
            mCredentialsApiClient.connect();
            result = false;
        } else {
            result = true;
        }
        return  result;
    }

    /**
     * Detaches the client from the activity and drops it, but only when it is connected; a client
     * that is still connecting is kept and reused by the next initApiClient call.
     */
    private void stopAutoManage() {
        NLog.d(KTag, "stopAutoManage()");

        if (mCredentialsApiClient != null && mCredentialsApiClient.isConnected()) {
            NLog.d(KTag, "stopAutoManage() called");
            mCredentialsApiClient.stopAutoManage((FragmentActivity)(mContext));
            // Clearing the field makes the next initApiClient build a new client instead of
            // reusing the detached one.
            mCredentialsApiClient = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        NLog.d(KTag, "onConnectionFailed: getErrorCode: " + connectionResult.getErrorCode());
        NLog.d(KTag, "onConnectionFailed: getErrorMessage: " + connectionResult.getErrorMessage());

        if(mSmartLockTask == SmartLockTask.RETRIEVE){
            mListener.onCredentialRetrieved(TError.KErrCouldNotConnect, null, mRetrievedRequestCode);
        }else if(mSmartLockTask == SmartLockTask.DELETE){
            mListener.onCredentialDeleted(TError.KErrCouldNotConnect, null);
        }else if(mSmartLockTask == SmartLockTask.STORE){
            mListener.onCredentialStored(TError.KErrCouldNotConnect, null);
        }

    }

    @Override
    public void onConnected(Bundle aBundle) {
        if(mSmartLockTask == SmartLockTask.RETRIEVE){
            retrieveSmartlockCredentials(mRetrieveLastAccountOnly, mRetrievedRequestCode);
        }else if(mSmartLockTask == SmartLockTask.DELETE){
            deleteSmartLockCredential(mTempCredential);
        }else if(mSmartLockTask == SmartLockTask.STORE){
            storeSmartlockCredential(mTempCredential);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        NLog.d(KTag, "onConnectionSuspended()");

        if(mSmartLockTask == SmartLockTask.RETRIEVE){
            mListener.onCredentialRetrieved(TError.KErrCouldNotConnect, null, mRetrievedRequestCode);
        }else if(mSmartLockTask == SmartLockTask.DELETE){
            mListener.onCredentialDeleted(TError.KErrCouldNotConnect, null);
        }else if(mSmartLockTask == SmartLockTask.STORE){
            mListener.onCredentialStored(TError.KErrCouldNotConnect, null);
        }
    }

    /**
     * Smart Lock counts as available only when the Play services package's version code is at
     * least 8298000 and the context is a FragmentActivity. If the package is not installed, the
     * version stays 0 and the check fails.
     */
    private boolean isSmartLockAvailable() {
        boolean smartlockAvailable = false;
        long googlePlayServicesVersion = 0;
        try {
            googlePlayServicesVersion = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (googlePlayServicesVersion >= 8298000 && mContext instanceof FragmentActivity) {
            NLog.d(KTag, "Smart lock available");
            smartlockAvailable = true;
        } else {
            NLog.d(KTag, "Smart lock not available");
        }

        return smartlockAvailable;
    }

    /**
     * delete the given smartlock credential
     *
     * @param aName username, also used as the id of the credential
     * @param aPassword password
     */
    public void deleteSmartLockCredential(String aName, String aPassword, String aAccountType, Uri aProfilePictureUri) {

        // Empty or null name and password are rejected with KErrNotReady before any availability
        // check or client work.
        if (aName == null || aPassword == null || aName.length() == 0 || aPassword.length() == 0) {
            mListener.onCredentialDeleted(TError.KErrNotReady, null);
            return;
        }

        if(!isSmartLockAvailable()){
            mListener.onCredentialDeleted(TError.KErrAccessDenied, null);
        }else{
            // The name serves both as the credential id and as its display name, so the credential
            // to delete is matched by that name.
            Credential.Builder builder = new Credential.Builder(aName)
                    .setName(aName)
                    .setPassword(aPassword);
            if (aAccountType != null) {
                builder.setAccountType(aAccountType);
            }
            if (aProfilePictureUri != null) {
                builder.setProfilePictureUri(aProfilePictureUri);
            }

            mTempCredential = builder.build();
            deleteSmartLockCredential(mTempCredential);
        }
    }

    /**
     * Sets the pending task before connecting, so onConnected can call back into this method with
     * mTempCredential once the client is ready.
     */
    private void deleteSmartLockCredential(final Credential aCredentials) {
        if(!isSmartLockAvailable()){
            mListener.onCredentialDeleted(TError.KErrAccessDenied, null);
        }else{
            mSmartLockTask = SmartLockTask.DELETE;
            // The false branch is left empty on purpose: the connection callback resumes the
            // delete later.
            if (!initApiClient()) {
                // wait for for apiclient connected;
            }else{
                // A null credential is only detected after the client is connected, and it is
                // reported as KErrNotFound.
                if (aCredentials == null) {
                    NLog.d(KTag, "nothing to delete");
                    mListener.onCredentialDeleted(TError.KErrNotFound, aCredentials);
                } else {
                    Auth.CredentialsApi.delete(mCredentialsApiClient, aCredentials).setResultCallback(
                            new ResultCallback<Result>() {
                                @Override
                                public void onResult(final Result result) {
                                    if (result.getStatus().isSuccess()) {
                                        NLog.d(KTag, "delete the requested credentials success");
                                        mListener.onCredentialDeleted(TError.KErrNone, aCredentials);
                                    } else {
                                        NLog.d(KTag, "delete the requested credentials failed");
                                        mListener.onCredentialDeleted(TError.KErrGeneral, aCredentials);
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Store the given credential
     *
     * In the case that the store fails SmartlockManagerListener.onCredentialStored(KErrGeneral, null) will be called
     *
     * @param aId id of the credential, the username is used when null
     * @param aUsername unique string representing the credential
     * @param aPassword password of the given credential
     */
    public void storeSmartlockCredential(String aId, String aUsername, String aPassword){
        // Delegates with no account type and no profile picture, so the credential carries only
        // id, name and password.
        storeSmartlockCredential(aId, aUsername, aPassword, null, null);
    }

    /**
     * store the credential that has been saved
     *
     * In the case that the store fails SmartlockManagerListener.onCredentialStored(KErrGeneral, null) will be called
     *
     * @param aId id of the credential, the username is used when null
     * @param aUsername username. some time is same as the id part
     * @param aPassword the password
     * @param aAccountType the account type
     * @param aProfilePictureUri the profile image of the user
     */
    public void storeSmartlockCredential(String aId, String aUsername, String aPassword, String aAccountType, Uri aProfilePictureUri) {
        // A null id falls back to the username, so store("x", ...) with a null id saves a
        // credential whose id and name are both "x".
        if (aId == null) {
            aId = aUsername;
        }

        // Empty or null username and password are rejected with KErrNotReady and a null
        // credential, without checking availability.
        if(aUsername == null || aPassword == null || aUsername.length() == 0 || aPassword.length() == 0){
            mListener.onCredentialStored(TError.KErrNotReady, null);
        }else{
            if(!isSmartLockAvailable()){
                mListener.onCredentialStored(TError.KErrAccessDenied, null);
            }else{
                Credential.Builder builder = new Credential.Builder(aId)
                        .setName(aUsername)
                        .setPassword(aPassword);

                if (aAccountType != null) {
                    builder.setAccountType(aAccountType);
                }

                if (aProfilePictureUri != null) {
                    builder.setProfilePictureUri(aProfilePictureUri);
                }

                mTempCredential = builder.build();
                storeSmartlockCredential(mTempCredential);
            }
        }
    }

    /**
     * Stores the credential directly when the client is connected; otherwise it saves the
     * credential and task so that onConnected calls this method again with it.
     */
    public void storeSmartlockCredential(final Credential aCredential) {
        if(!isSmartLockAvailable()){
            mListener.onCredentialStored(TError.KErrAccessDenied, null);
        }else{
            NLog.d(KTag, "do save smartlock");
            mSmartLockTask = SmartLockTask.STORE;
            mTempCredential = aCredential;
            if(!initApiClient()){
                // wait for apiclient connected: onConnected stores mTempCredential
            }else{
                Auth.CredentialsApi.save(mCredentialsApiClient, aCredential).setResultCallback(
                        new ResultCallback<Result>() {
                            @Override
                            public void onResult(Result result) {
                                NLog.d(KTag, "Auth.CredentialsApi.save: onResult");
                                Status status = result.getStatus();
                                if (status.isSuccess()) {
                                    NLog.d(KTag, "Auth.CredentialsApi.save: onResult Success");
                                    mListener.onCredentialStored(TError.KErrNone, aCredential);
                                } else {
                                    NLog.d(KTag, "Auth.CredentialsApi.save: onResult Not Success");
                                    // A failed save that offers a resolution shows a dialog; the
                                    // outcome then arrives through onActivityResult with the store
                                    // request code and is reported there, not in this callback.
                                    if (status.hasResolution()) {
                                        try {
                                            NLog.d(KTag, "status.hasResolution()");
                                            // handle STATUS_RESOLUTION: prompt the user if save isn't available
                                            status.startResolutionForResult(
                                                    (Activity) mContext, Constants.KMgSmartlockStoreRequestCode);

                                        } catch (IntentSender.SendIntentException e) {
                                            NLog.e(KTag, "STATUS: Failed to send resolution.", e);
                                            // If the dialog cannot be launched, the store is
                                            // reported as KErrGeneral with the attempted
                                            // credential, unlike the dialog-cancelled path, which
                                            // reports null.
                                            mListener.onCredentialStored(TError.KErrGeneral, aCredential);
                                        }
                                    } else {
                                        mListener.onCredentialStored(TError.KErrGeneral, aCredential);
                                    }
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Asks for saved password credentials. A direct success is reported at once, while with
     * aLastAccountOnly false a RESOLUTION_REQUIRED status opens the chooser and the choice arrives
     * in onActivityResult. Any other outcome is reported as KErrNotFound.
     */
    public void retrieveSmartlockCredentials(final boolean aLastAccountOnly, final int aRequestCode) {
        if(!isSmartLockAvailable()){
            mListener.onCredentialRetrieved(TError.KErrAccessDenied, null, aRequestCode);
        }else{
            // These fields let onConnected replay the same retrieve with the same flags and
            // request code after a deferred connect.
            mRetrieveLastAccountOnly = aLastAccountOnly;
            mRetrievedRequestCode = aRequestCode;
            mSmartLockTask = SmartLockTask.RETRIEVE;

            // The two branches only log which request code was used; both codes take the same
            // retrieval path below.
            if(aRequestCode == Constants.KMgSmartlockRetrieveRequestCode){
                NLog.d(KTag, "retrieve SmartLock Credentials");
            }else if(aRequestCode == Constants.KMgSmartlockStoreRequestCode){
                NLog.d(KTag, "retrieve for storing SmartLock Credentials");
            }

            if (!initApiClient()) {
                // wait for apiclient connected: onConnected retrieves again
            } else {
                // Only password credentials are requested; no identity providers are set on the
                // request.
                CredentialRequest requestcredential = new CredentialRequest.Builder()
                        .setPasswordLoginSupported(true)
                        .build();

                Auth.CredentialsApi.request(mCredentialsApiClient, requestcredential).setResultCallback(
                        new ResultCallback<CredentialRequestResult>() {
                            @Override
                            public void onResult(CredentialRequestResult credentialRequestResult) {
                                if (credentialRequestResult.getStatus().isSuccess()) {
                                    // Successfully read the credential without any user interaction, this
                                    // means there was only a single credential and the user has auto
                                    // sign-in enabled.
                                    NLog.d(KTag, "retrieve Old SmartLock Credentials success");
                                    mListener.onCredentialRetrieved(
                                            TError.KErrNone,
                                            credentialRequestResult.getCredential(),
                                            aRequestCode
                                    );
                                } else {
                                    // With aLastAccountOnly true, no chooser is shown and every
                                    // failure goes straight to the KErrNotFound report below.
                                    if(aLastAccountOnly == false){
                                        // This doesn't always mean that the user needs to be prompted to choose
                                        // a credential: they may have not chosen to auto sign-in or this may
                                        // be the first time they are using the app. In either case, we need to
                                        // prompt the user for a username & password. We will defer that to
                                        // Google's SmartLock API, which will present a dialog for the user to
                                        // choose a credential.
                                        NLog.d(KTag, "doLoginSmartlock is not success");
                                        Status status = credentialRequestResult.getStatus();
                                        // Only RESOLUTION_REQUIRED opens the chooser; any other
                                        // failure status is logged and falls through to
                                        // KErrNotFound.
                                        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                            // Prompt the user to choose a saved credential; the result
                                            // arrives in onActivityResult.

                                            NLog.d(KTag, "need resolution");
                                            try {
                                                // The request code passed in is reused for the
                                                // chooser, so onActivityResult receives the same
                                                // code the caller supplied.
                                                status.startResolutionForResult((Activity) mContext, aRequestCode);
                                            } catch (IntentSender.SendIntentException e) {
                                                NLog.e(KTag, "STATUS: Failed to send resolution." + e);
                                                mListener.onCredentialRetrieved(TError.KErrNotFound, null, aRequestCode);
                                            }

                                            // Returning here stops the KErrNotFound report below,
                                            // because the result now comes from the chooser
                                            // through onActivityResult.
                                            return;

                                        } else {
                                            NLog.e(KTag, "STATUS: Unsuccessful credential request.");
                                        }
                                    }

                                    NLog.d(KTag, "retrieve Old SmartLock Credentials failed");
                                    mListener.onCredentialRetrieved(TError.KErrNotFound, null, aRequestCode);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Must be forwarded from the host activity's onActivityResult so that results of Smart Lock
     * dialogs reach the listener; other request codes are ignored.
     */
    public void onActivityResult( int aRequestCode, int aResultCode, Intent aData ) {
        NLog.d(KTag, "onActivityResult Called");

        // A retrieval may also use 23; its chooser result is a retrieved credential.
        if (aRequestCode == Constants.KMgSmartlockStoreRequestCode && mSmartLockTask == SmartLockTask.STORE) {
            if (aResultCode == Activity.RESULT_OK) {
                NLog.d(KTag, "onActivityResult - Constants.KMgSmartlockStoreRequestCode - Success");

                // A confirmed save reports mTempCredential, the credential most recently passed to
                // the store operation.
                mListener.onCredentialStored(TError.KErrNone, mTempCredential);
            } else {
                NLog.d(KTag, "onActivityResult - Constants.KMgSmartlockStoreRequestCode - Abort");
                mListener.onCredentialStored(TError.KErrGeneral, null);
            }
        } else if (aRequestCode == Constants.KMgSmartlockRetrieveRequestCode || aRequestCode == Constants.KMgSmartlockStoreRequestCode) {
            if (aResultCode == Activity.RESULT_OK) {
                // The chosen credential comes back as a parcelable extra under
                // Credential.EXTRA_KEY in the result intent.
                Credential cred = aData
                        .getParcelableExtra(Credential.EXTRA_KEY);
                // The listener receives the request code saved by the last retrieve call, not
                // aRequestCode, so both values match only when this result belongs to that call.
                mListener.onCredentialRetrieved(TError.KErrNone, cred, mRetrievedRequestCode);
            } else {
                mListener.onCredentialRetrieved(TError.KErrNotFound, null, mRetrievedRequestCode);
            }
        }
    }
}
