package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Google Play services' CredentialRequest (not served by any registry here): which
 * kinds of saved credentials a request asks for.
 */
public final class CredentialRequest {

    private final boolean mPasswordLoginSupported;

    private CredentialRequest(boolean passwordLoginSupported) {
        mPasswordLoginSupported = passwordLoginSupported;
    }

    public boolean isPasswordLoginSupported() {
        return mPasswordLoginSupported;
    }

    public static final class Builder {
        private boolean mPasswordLoginSupported;

        public Builder setPasswordLoginSupported(boolean supported) {
            mPasswordLoginSupported = supported;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(mPasswordLoginSupported);
        }
    }
}
