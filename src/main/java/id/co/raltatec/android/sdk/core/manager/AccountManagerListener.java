/*
 * Callback interface through which account operations report back, each call carrying a TError
 * result code.
 */
package id.co.raltatec.android.sdk.core.manager;

import java.util.ArrayList;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

/**
 * Outcomes of the account flows started through AccountManager.
 */
public interface AccountManagerListener {

    public void onSuccess(TError aError, String aMessage, SMember aMember);

    public void onFailed(TError aError, String aMessage);

    public void onBindFacebookFailed(TError aError, String aMessage);

    /**
     * Carries the email together with the secret questions the user may answer for a password
     * reset.
     */
    public void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList);

    public void onResetSuccess(TError aError, String aMessage);

}
