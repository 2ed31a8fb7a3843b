/*
 * Reads this app's version code and the device's Android id.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

public final class NAppUtils
{
	public static int GetVersionCode(Context aContext)
	{
		try
		{
			return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			// If the package manager cannot find this app's own package, 0 is returned.
			return 0;
		}
	}

	/** The device's Android id, padded to at least four characters. */
	public static String GetAndroidId(Context aContext)
	{
		String id = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id is treated as empty and then padded with '0', e.g. "ab" becomes "ab00".
		if (id == null) id = "";
		while (id.length() < 4) id = id + "0";
		return id;
	}
}
