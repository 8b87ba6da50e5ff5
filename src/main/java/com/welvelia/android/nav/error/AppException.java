package com.welvelia.android.nav.error;

/**
 * The application's exception base class that allows attaching an error code to
 * any class extending Exception.
 */
public class AppException extends Exception {
    /**
     * The error code.
     */
    public final int errorCode;

    /**
     * Gets the error code.
     * 
     * @return the value
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * No cause is attached to this exception.
     */
    public AppException(int code) {
        this(code, null, "Encounter anonym message");
    }

    public AppException(Exception e) {
        // Wrapped exceptions always carry error code -1.
        this(-1, e, "Encounter anonym message");
    }

    private AppException(int code, Exception e, String message) {
        super(message, e);
        this.errorCode = code;
    }



    /**
     * Overridden toString method.
     * 
     * @return ""
     */
    @Override
    public String toString() {
        return "";
    }
}
