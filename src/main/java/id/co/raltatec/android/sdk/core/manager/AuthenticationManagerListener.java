package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * Result of a token authentication: KErrNone with the member, or an error with a null member.
 */
public interface AuthenticationManagerListener {

    /**
     * Check aError first: aMember is null unless it is KErrNone.
     */
    public void onAuthenticated(TError aError, String aMessage, SMember aMember);

}
