/*
 * Forwards debug, info, warning and error messages to android.util.Log, but only after turnLogOn
 * has set the static flag; before that every call does nothing. The flag is shared by the whole
 * process, and no method here turns it off again.
 */
package id.co.raltatec.android.common;

import android.util.Log;

/**
 * Switchable log: silent until turnLogOn() is called.
 */
public final class NLog
{
	private static boolean iLogOn = false;

	public static void turnLogOn()
	{
		iLogOn = true;
	}

	public static void d(String aTag, String aMessage)
	{
		// String.valueOf makes a null message log as "null".
		if (iLogOn) Log.d(aTag, String.valueOf(aMessage));
	}

	public static void d(String aTag, String aMessage, Throwable aThrowable)
	{
		if (iLogOn) Log.d(aTag, String.valueOf(aMessage), aThrowable);
	}

	public static void i(String aTag, String aMessage)
	{
		if (iLogOn) Log.i(aTag, String.valueOf(aMessage));
	}

	public static void w(String aTag, String aMessage, Throwable aThrowable)
	{
		if (iLogOn) Log.w(aTag, String.valueOf(aMessage), aThrowable);
	}

	public static void e(String aTag, String aMessage)
	{
		if (iLogOn) Log.e(aTag, String.valueOf(aMessage));
	}

	public static void e(String aTag, String aMessage, Throwable aThrowable)
	{
		if (iLogOn) Log.e(aTag, String.valueOf(aMessage), aThrowable);
	}
}
