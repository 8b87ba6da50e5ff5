/*
 * Checked exception that carries either a wrapped exception or a plain message.
 */
package com.welvelia.android.i.error;

public final class InitException extends Exception {

	public InitException(Exception e) {
		super(e);
	}
	
	public InitException(String s) {
		super(s);
	}
	
}
