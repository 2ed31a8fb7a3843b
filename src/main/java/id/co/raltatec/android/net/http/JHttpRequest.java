/*
 * Holds an HTTP method, URL and header map; Method() and Url() return an empty string where either
 * was null.
 */
package id.co.raltatec.android.net.http;

import java.util.HashMap;
import java.util.Map;

public class JHttpRequest {
	/**
	 * <p>Http action method used send to host server </p>
	 */
	private final String iMethod;

	protected String iUrl;

	private final Map<String, String> iAdditionalHeaders;

	public final String Method() {
		return iMethod == null ? "" : iMethod;
	}

	public String Url() {
		return iUrl == null ? "" : iUrl;
	}

	/**
	 * Returns the live map, so callers add headers by changing it.
	 */
	public final Map<String, String> AdditionalHeaders() {
		return iAdditionalHeaders;
	}

	public JHttpRequest(final String aMethod, final String aUrl) {
		iMethod = aMethod;
		iUrl = aUrl;
		iAdditionalHeaders = new HashMap<String, String>();
	}
}
