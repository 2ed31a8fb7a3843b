package id.co.raltatec.android.social.facebook;

import id.co.raltatec.android.common.TError;

/**
 * Told of the outcome of NFbUtils.Login: KErrNone with the Facebook access token, or an error
 * with a null token.
 */
public interface IFbSessionObserver {

	/**
	 * Check aError before using aAccessToken; the token is null on error.
	 */
	public void onAuthenticate(TError aError, String aAccessToken);

}
