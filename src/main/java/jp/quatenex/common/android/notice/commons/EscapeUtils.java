package jp.quatenex.common.android.notice.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EscapeUtils {

	private EscapeUtils() {
	}

	/**
	 * URL-encodes a query value as UTF-8.
	 */
	public static String encodeUrl(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
