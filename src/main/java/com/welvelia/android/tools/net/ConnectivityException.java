package com.welvelia.android.tools.net;

/**
 * A network state could not be read or reached.
 */
public class ConnectivityException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectivityException(String message) {
		super(message);
	}

	public ConnectivityException(String message, Throwable cause) {
		super(message, cause);
	}
}
