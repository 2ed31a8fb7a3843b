package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

/**
 * Result of the client update check: KErrNone with the update information, or an error with null.
 */
public interface UpdateManagerListener {

	/**
	 * Read aInfo only on KErrNone, since it is null otherwise.
	 */
	public void onUpdateInformationReceived(TError aError, SUpdateInformation aInfo);

}
