package com.welvelia.android.appliscope.network;

/**
 * Exception raised when webservice fail
 */
public final class WebServiceException extends Exception {
    /**
     * Internal error code, used to look up the error message
     */
    private int errorCode;

    /**
     * Server status: web service result code or HTTP status, null if not defined
     */
    private Integer httpStatus;

    /**
     * Generate an error from an internal error code only
     *
     * @param errorCode error code (internal error code)
     */
    public WebServiceException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    /**
     * Generate a Web Service specific error
     *
     * @param errorCode  internal error code
     * @param httpStatus server response web service status
     * @param msg        error message in English
     */
    public WebServiceException(int errorCode, Integer httpStatus, String msg) {
        super(msg);
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
    }

    /**
     * Generate a Web Service specific error
     *
     * @param errorCode  internal error code
     * @param throwable  root exception thrown
     * @param httpStatus server response web service status
     * @param msg        error message in English
     */
    public WebServiceException(int errorCode, Throwable throwable, Integer httpStatus, String msg) {
        super(msg, throwable);
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
    }

    /**
     * Return the server status, null if not defined
     *
     * @return the web service result code or HTTP status, null if not defined
     */
    public final Integer getHttpStatus() {
        return httpStatus;
    }

    /**
     * Return the local error code denoting server error
     *
     * @return the internal application error code matching the server error
     */
    public final int getErrorCode() {
        return this.errorCode;
    }
}
