/*
 * Byte-array helpers named after their C counterparts, working from index 0.
 */
package id.co.raltatec.android.common;

/**
 * C-style buffer helpers.
 */
public final class stdc
{
	public static void memset(byte[] aBuf, int aValue, int aCount)
	{
		// The cast keeps the low 8 bits, e.g. 0x1FF stores -1.
		for (int i = 0; i < aCount; i++) aBuf[i] = (byte) aValue;
	}

	public static void memset(byte[] aBuf, int aCount)
	{
		memset(aBuf, 0, aCount);
	}

	public static void memcpy(byte[] aDst, byte[] aSrc, int aCount)
	{
		System.arraycopy(aSrc, 0, aDst, 0, aCount);
	}
}
