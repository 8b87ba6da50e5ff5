/*
 * Adds a message and a detail string to CodedError; the no-argument and message-only constructors
 * fix the codes at -201 and -202.
 */
package com.welvelia.android.api.error;

public final class DetailedError extends CodedError {
	
	private String message;
	private String detail;

	public DetailedError() {
		super(-201);
	}

	public DetailedError(String message) {
		super(-202);
		this.message = message;
	}

	public DetailedError(int code, String message, String detail) {
		super(code);
		this.detail = detail;
		this.message = message;
	}

}
