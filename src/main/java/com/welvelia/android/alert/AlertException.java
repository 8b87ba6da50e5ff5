/*
 * Checked exception carrying a numeric failure code, which is also its message.
 */
package com.welvelia.android.alert;

public final class AlertException extends Exception {

	public int code = 0;

	public AlertException(final int code) {
		super(String.valueOf(code));
		this.code = code;
	}

}
