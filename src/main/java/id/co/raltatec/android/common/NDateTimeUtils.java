package id.co.raltatec.android.common;

public final class NDateTimeUtils
{
	/** Current time in milliseconds since the epoch. */
	public static long GetCurrentDateTime()
	{
		// Wall-clock time that moves when the user changes the clock, so it is no measure of
		// intervals.
		return System.currentTimeMillis();
	}
}
