package id.co.raltatec.android.gameservices;

import id.co.raltatec.android.common.TError;

/**
 * Receives sign-in and sign-out results; the executor calls these only when a listener is set.
 */
public interface MGooglePlayGameServicesExecutorListener {
	
	/**
	 * called when user sign in to GooglePlayGameServices, aError is KErrNone if success
	 * aMessage can be anything you want (for releasing purpose).
	 */
	public void onSignedIn(TError aError, String aMessage);

	/**
	 * called when user sign out from GooglePlayGameServices, aError is KErrNone if success
	 */
	public void onSignedOut(TError aError);

}
