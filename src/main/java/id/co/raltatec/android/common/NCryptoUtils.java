/*
 * Hashes text with MD5 and returns the digest as hex.
 */
package id.co.raltatec.android.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NCryptoUtils
{
	/** Lower-case hex MD5 of the UTF-8 bytes of aText. */
	public static String Md5(String aText)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			// Masking with 0xff prints byte -1 as "ff"; the 16 digest bytes give 32 characters.
			for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
