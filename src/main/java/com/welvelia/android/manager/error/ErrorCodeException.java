package com.welvelia.android.manager.error;

/**
 * An exception carrying an error code
 */
public class ErrorCodeException extends Exception {

    protected int errorCode = -1;

    public ErrorCodeException(String aMessage) {
        super(aMessage);
        // Every instance built here carries -200, not the field's -1 default.
        errorCode = -200;
    }
}
