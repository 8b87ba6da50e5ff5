package com.welvelia.android.identity;

/**
 * Exception thrown when there was a problem while collecting identifiers.
 */
public final class IdentityException extends Exception {

    /**
     * Thrown when a freshly read id differs from its stored copy.
     */
    public IdentityException() {
        // NOP
    }

    public IdentityException(final String detailMessage) {
        super(detailMessage);
    }
}
