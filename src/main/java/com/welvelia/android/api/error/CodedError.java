/*
 * Carries a numeric error code, passes it to the parent exception and returns it from
 * getErrorCode.
 */
package com.welvelia.android.api.error;

import com.welvelia.android.nav.error.AppException;

public class CodedError extends AppException {

	private int code = 0;
	
	public CodedError(int code) {
		super(code);
		this.code = code;
	}
	
	@Override
	public final int getErrorCode() {
		return code;
	}

}
