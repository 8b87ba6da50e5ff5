package com.welvelia.android.http;

/**
 * Failure of an HTTP request made by {@link HttpClient}. The code tells the cause: 1 I/O error,
 * 2 network not in the state the policy asks for, 4 bad URL, 5 bad status or content, 6 too many
 * redirects, 7 connection failed, 10 interrupted.
 */
public class AdException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdException(int code) {
		this(code, null);
	}

	public AdException(int code, Throwable cause) {
		super("HTTP error " + code, cause);
	}
}
