package com.welvelia.android.push;

/**
 * <p>
 * Registration info
 * 
 */
public interface RegistrationInfo extends RegistrationCallback {

	/**
	 * Retrieve the client id
	 * 
	 * @return The client id
	 */
	String getClientId();
	
	/**
	 * Retrieve the client secret
	 * 
	 * @return The client secret
	 */
	String getClientSecret();
	
	/**
	 * Retrieve the user id
	 * 
	 * @return The user id
	 */
	String getUserId();

}
