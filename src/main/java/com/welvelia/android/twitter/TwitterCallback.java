/*
 * Receives the outcome of a Twitter task, along with the caller's extra arguments passed back to
 * it.
 */
package com.welvelia.android.twitter;

import com.welvelia.android.nav.error.AppException;

public interface TwitterCallback {
	
	void onSuccess(final Object ... args);
	
	void onFailure(AppException e, final Object ... args);
	
}
