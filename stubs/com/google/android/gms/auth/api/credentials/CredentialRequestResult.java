package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' CredentialRequestResult (not served by any registry here):
 * the status of a credential request and the credential it read.
 */
public final class CredentialRequestResult implements Result {

    private final Status mStatus;
    private final Credential mCredential;

    public CredentialRequestResult(Status status, Credential credential) {
        mStatus = status;
        mCredential = credential;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
