/*
 * Callback for an anti-addiction result given as an int, taken by sdkAntiAddictionQuery.
 */
package com.belreria.allsdk.allmethod.until;

public interface SdkAntiAddiction {
	public void antiAddiction(int antiAddiction);
}
