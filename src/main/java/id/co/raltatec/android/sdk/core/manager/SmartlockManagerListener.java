package id.co.raltatec.android.sdk.core.manager;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;

/**
 * Results of the SmartlockManager tasks. aRequestCode is the code the retrieval was started
 * with (24 login, 23 before storing).
 */
public interface SmartlockManagerListener {

    /**
     * aCredential is the credential this call stored.
     */
    public void onCredentialStored(TError aError, Credential aCredential);

    /**
     * aRequestCode tells a login retrieval (24) from one made before storing (23).
     */
    public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode);

    public void onCredentialDeleted(TError aError, Credential aCredential);

}
