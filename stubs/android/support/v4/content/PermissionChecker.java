/*
 * Stand-in for android.support.v4.content.PermissionChecker (Android support library, not served
 * by any registry here): only the members the SDK calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {
	public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

	private PermissionChecker() {
	}

	/** PERMISSION_GRANTED when this process holds the permission. */
	public static int checkSelfPermission(Context aContext, String aPermission) {
		// No app-op check here, unlike the support library.
		return aContext.checkPermission(aPermission, Process.myPid(), Process.myUid());
	}
}
