package com.welvelia.android.appliscope.exception;

import com.welvelia.android.nav.error.AppException;

/**
 * An application dedicated exception superclass that supports an error code attribute.
 */
public class AppliScopeException extends AppException
{
    /**
     * Either wraps a cause or carries a numeric code; this package uses -1 and 2.
     */
    public AppliScopeException(Exception cause) {
        super(cause);
    }

    public AppliScopeException(int code) {
        super(code);
    }
}
