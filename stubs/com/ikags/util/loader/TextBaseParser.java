package com.ikags.util.loader;

/**
 * Stand-in for the ikags loader library's reply callback, as the support centre calls it.
 * com.obvavia.database.DataActionManager calls it once per request: data is the reply body,
 * or null when the request failed.
 */
public interface TextBaseParser {

	void parsetTextData(String url, String data, String tag, boolean isNetdata);
}
