/*
 * Holds a Context it never reads and decrypts hex values with a fixed seed through
 * AesCipher.decryptHex; null passes through and an empty value returns empty.
 */
package com.welvelia.android.identity;

import android.content.Context;

public class ContextHolder {

	@SuppressWarnings("unused")
	private final Context context;

	@Deprecated
	public ContextHolder(Context context) {
		this.context = context;
	}
	
	protected static String decryptValue(String value) throws Exception {
		String resValue;
		if (value == null) {
			resValue = null;
		} else if (value.length() <= 0) {
			resValue = "";
		} else {
			resValue = AesCipher.decryptHex("SECRET_KEY_PLACEHOLDER", value);
		}
		return resValue;
	}
}
