package id.co.raltatec.android.net.http;

public final class JHttpResponse {
	/**
	 * code that come back from server after firing JHttpRequest  
	 */
	private final int iStatusCode;

	/**
	 * Body that come back from server which has Status Code.
	 * <p> in this case has the following content-type:
	 * <ul>
	 * 	 <li>text/xml</li>
	 *   <li>text/html</li>
	 *   <li>application/json</li>
	 * </ul>
	 * </p>
	 */
	private final byte[] iContent;
	
	/**
	 * Type that come back from server (xml, json, html).
	 * <ul>
	 * 	<li>text/xml</li>
	 *  <li>text/html</li>
	 *  <li>application/json</li>
	 * </ul>
	 */
	private final String iContentType;
	
	/**
	 * the url redirect from JHttpRequest that fired to server 
	 */
	private String iRedirectionUrl;

	public final int StatusCode() {
		return iStatusCode;
	}

	public final byte[] Content() {
		return iContent;
	}

	public final String ContentType() {
		return iContentType;
	}

	public final String RedirectionUrl() {
		return iRedirectionUrl;
	}

	/**
	 * The redirect URL is the only field that can change after construction.
	 */
	public final void setRedirectionUrl(String url) {
		iRedirectionUrl = url;
	}
	
	/**
	 * The content and type are stored as given, without being copied or checked.
	 */
	public JHttpResponse(final int aStatusCode, final byte[] aContent,
			final String aContentType) {
		iStatusCode = aStatusCode;
		iContent = aContent;
		iContentType = aContentType;
	}
}
