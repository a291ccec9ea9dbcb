/*
 * Thin wrappers over android.util.Base64: decoding uses DEFAULT flags and encoding uses NO_WRAP,
 * so the output has no line breaks. Conversions to and from String use the platform default
 * charset.
 */
package jp.quatenex.common.android.notice.util.codec;

import android.util.Base64;

public class Base64Utils {

	private Base64Utils() {
	}

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static String decodeToString(String str) {
		return new String(decode(str));
	}

	public static byte[] encode(byte[] bytes) {
		return Base64.encode(bytes, Base64.NO_WRAP);
	}

	public static String encodeToString(byte[] bytes) {
		return new String(encode(bytes));
	}
}
