package com.welvelia.android.appliscope.task;

import com.welvelia.android.appliscope.cache.CatalogListener;
import com.welvelia.android.appliscope.exception.AppliScopeException;

/**
 * An extension of <code>NetworkTask</code> that supports retry.
 */
public abstract class RetryableTask extends NetworkTask
{
    private final static String logTag = RetryableTask.class.getSimpleName();

    /**
     * The listener is not notified of a <code>RetryException</code> whose error code
     * is greater than this limit. Set to 0 at instantiation.
     */
    protected int retryLimit = 0;

    /**
     * The exception signalling that a task should be retried.
     */
    public static final class RetryException extends AppliScopeException {

        public RetryException() {
            // The error code is always 2. With the default retryLimit of 0, a RetryException is
            // never reported; the limit must be 2 or more for the listener to be told.
            super(2);
        }
    }

    /**
     * Create a listenable instance of a <code>RetryableTask</code> that
     * receive a different treatment of error when a <code>RetryException</code>
     * is thrown.
     * @param listener
     */
    public RetryableTask(final CatalogListener listener, Object... args) {
        super(listener, args);
    }

    /**
     * The parent's onError is not called, so neither the NetworkTask nor the AbstractTask error
     * handling runs for retryable tasks.
     */
    @Override public void onError(final Throwable error) {

        /*
         * Retryable tasks send back the original args to their subscribers
         * unless the error is a retry whose code is above the limit.
         */
        AppliScopeException appException = null;

        if(error instanceof AppliScopeException) {
            appException = (AppliScopeException) error;
        }

        // A null or non-application error yields null here, so it falls through to the failure call.
        final RetryException retryException = (appException instanceof RetryException) ? (RetryException)appException : null;

        if(retryException!=null&&retryException.getErrorCode()>retryLimit) {
            return;

        }
        else if(listener!=null) {
            // Broadcast the original data
            listener.onEvent(args);
        }
    }
}
