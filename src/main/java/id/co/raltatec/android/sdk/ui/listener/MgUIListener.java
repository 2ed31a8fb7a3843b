package id.co.raltatec.android.sdk.ui.listener;

import id.co.raltatec.android.sdk.common.Constants;

/**
 * Told by RaltatecAndroidSdk.notifyUIReady when an SDK screen (the login screen) is on display.
 */
public interface MgUIListener {

	/**
	 * Given the type of screen now shown; the welcome screen sends LoginUI in full screen mode.
	 */
	public void onReady(Constants.UIType aUIType);

}
