package id.co.raltatec.android.social.gplus;

import id.co.raltatec.android.common.TError;

/**
 * Told of the outcome of NGpUtils.login: KErrNone with the Google access token.
 */
public interface IGpObserver {

	/**
	 * Check aError before relying on aAccessToken.
	 */
	public void onAuthenticate(TError aError, String aAccessToken);

}
