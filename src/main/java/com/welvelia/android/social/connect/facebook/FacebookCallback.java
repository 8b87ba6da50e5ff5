package com.welvelia.android.social.connect.facebook;

import com.welvelia.android.nav.error.AppException;

/**
 * Interface updated depending on facebook integration result
 * 
 */
public interface FacebookCallback {

	/**
	 * Updated when an error occurred during facebook integration
	 * 
	 * @param e
	 *            the encountered error
	 */
	void onError(AppException e);

	/**
	 * Updated when facebook logout succeeded
	 */
	void onComplete();
}
