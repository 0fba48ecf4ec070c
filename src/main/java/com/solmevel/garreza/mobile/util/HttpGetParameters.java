/*
 * Splits the text after a separator into an ordered map of raw key/value pairs and serves lookups
 * from that map.
 */
package com.solmevel.garreza.mobile.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The k=v&k=v parameters after the first separator in a URL, for example the fragment of an
 * OAuth redirect with separator "#". Values are kept raw (not URL-decoded); a key without "=" gets
 * "". No separator means no parameters.
 */
public class HttpGetParameters implements HttpParameters {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public HttpGetParameters(String url, String separator) {
		if (url == null || separator == null) {
			return;
		}
		int index = url.indexOf(separator);
		if (index == -1) {
			return;
		}
		// Everything after the first separator is parsed, including later separators: "a#x=1#y=2"
		// gives x = "1#y=2".
		String query = url.substring(index + separator.length());
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Only the first '=' splits, so "t=a=b" gives t = "a=b". A repeated key keeps its last
			// value but its first position.
			int eq = pair.indexOf('=');
			if (eq == -1) {
				params.put(pair, "");
			} else {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	@Override
	public String get(String key) {
		return params.get(key);
	}

	@Override
	public Map<String, String> getAllParamters() {
		// The internal map itself is returned, not a copy.
		return params;
	}
}
