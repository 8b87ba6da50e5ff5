package com.welvelia.android.http;

/**
 * Base64 of the Basic authentication header, on one line.
 */
public final class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
