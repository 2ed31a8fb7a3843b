package id.co.raltatec.android.net.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class JHttpGetRequest extends JHttpRequest {

	public JHttpGetRequest(String aUrl) {
		super("GET", aUrl);
	}

	/**
	 * Create HttpGetRequest whose URL carries the parameters as its query, in map order, the
	 * same way JHttpPostRequest builds its content: empty keys left out, null sent as "null".
	 */
	public JHttpGetRequest(String aUrl, Map<String, String> aParamList) {
		super("GET", aUrl);
		String query = "";
		// A null map throws NullPointerException.
		for (Map.Entry<String, String> param : aParamList.entrySet()) {
			if (!"".equals(param.getKey())) {
				String value = param.getValue() == null ? "null" : param.getValue();
				// Only the value is encoded, the key goes in as is. E.g. {"a":"x y","b":null}
				// gives "?a=x+y&b=null".
				query += (query.length() > 0 ? "&" : "") + param.getKey() + "="
						+ URLEncoder.encode(value, StandardCharsets.UTF_8);
			}
		}
		// With no usable parameters the URL keeps no "?".
		if (query.length() > 0) {
			// aUrl must not already have a query, or the result holds two "?".
			iUrl = aUrl + "?" + query;
		}
	}
}
