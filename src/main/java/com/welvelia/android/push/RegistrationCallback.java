package com.welvelia.android.push;

/**
 * <p>
 * Registration callback
 * 
 */
public interface RegistrationCallback {

	/**
	 * Called on error
	 */
	void onError(final String error);

	/**
	 * Called on registration
	 */
	void onRegistered();

	/**
	 * Called on registration release
	 */
	void onUnregistered();
}
