/*
 * Reads values from the application's manifest meta-data. When the key is absent or the package
 * info cannot be read, it returns null or a caller-supplied default. The typed getters all go
 * through readKey and convert the raw object through its string form.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class ManifestReader {  

	protected static Object readKey(Context aContext, String aFullKeyName) {
		Object value = null;
		try {
			// GET_META_DATA is required; without it metaData stays null and every lookup returns
			// null.
			ApplicationInfo appInfo = aContext.getPackageManager().getApplicationInfo(aContext.getPackageName(),	PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				value = appInfo.metaData.get(aFullKeyName);
			}
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return value;
	}

	public static Object get(Context aContext, String aFullKeyName) {
		return readKey(aContext, aFullKeyName);
	}
	
	public static String getString(Context aContext, String aFullKeyName) {
		return getString(aContext, aFullKeyName, null);
	}
	
	public static String getString(Context aContext, String aFullKeyName, String aDefault) {
		Object value = readKey(aContext, aFullKeyName);
		// Non-string meta-data is turned into text, so an integer 5 gives "5".
		return ( value != null ) ? String.valueOf(value) : aDefault;
	}
	

	public static Integer getInt(Context aContext, String aFullKeyName) {
		return getInt(aContext, aFullKeyName, null);
	}
	
	public static Integer getInt(Context aContext, String aFullKeyName, Integer aDefault) {
		Integer result;
		String strValue = getString(aContext, aFullKeyName);
		if (strValue != null) {
			try {
				result = Integer.valueOf(strValue);
			} catch (NumberFormatException e) {
				result = aDefault;
			}
		} else {
			result = aDefault;
		}
		return result;
	}
	

	public static boolean getBoolean(Context aContext, String aFullKeyName) {
		return getBoolean(aContext, aFullKeyName, false);
	}
	
	public static boolean getBoolean(Context aContext, String aFullKeyName, boolean aDefault) {
		String strValue = getString(aContext, aFullKeyName);
		// Any text other than "true" (in any case) gives false, not the default. Only an absent
		// key gives the default.
		return (strValue != null) ? Boolean.parseBoolean(strValue) : aDefault;
	}
}
