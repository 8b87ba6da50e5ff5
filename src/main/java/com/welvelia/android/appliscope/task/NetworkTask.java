package com.welvelia.android.appliscope.task;

import com.welvelia.android.appliscope.cache.CatalogListener;
import com.welvelia.android.k.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * A parent class for tasks using a network connection. The optional listener is
 * notified with the result on success, or with the original arguments on error.
 * Connection resources registered in <code>resources</code> are released when
 * the task is cancelled.
 */
public abstract class NetworkTask extends AbstractTask
{

    private final static String logTag = NetworkTask.class.getSimpleName();

    /**
     * An optional listener to be called on completion
     */
    protected CatalogListener listener = null;

    /**
     * The original input data for the operation
     */
    protected Object[] args = null;

    /**
     * The result data to transmit via the listener on completion
     */
    protected Object result = null;

    /**
     * A set of connection resources (streams, connection) to close
     * or disconnect if the operation is abruptly cancelled
     */
    protected ConnectionResources resources = new ConnectionResources();

    /**
     * Create a listenable instance of a <code>NetworkTask</code>: a method is called
     * on the listener when completed or failed.
     * @param listener
     */
    public NetworkTask(CatalogListener listener, Object... args) {

        // Every subclass passes this class's tag to the parent, so they all log under the
        // NetworkTask name rather than their own.
        super(NetworkTask.logTag);

        // Keep the listener reference for notification
        this.listener = listener;

        // Keep a reference to the arguments for broadcast if needed
        this.args = args;
    }

    /**
     * The parent handler runs first. The listener then receives the original arguments, never the
     * partial result.
     */
    @Override public void onError(final Throwable error) {
        super.onError(error);

        if(listener!=null) {
            // Broadcast the original data
            listener.onEvent(args);
        }
    }

    /**
     * The parent handler is not called. The result is passed as set by the subclass, and is still
     * null if it was never assigned.
     */
    @Override public void onSuccess() {
        if(listener!=null) {
            // Broadcast the final result
            listener.onEvent(result, args);
        }
    }

    /**
     * Final so subclasses cannot skip releasing resources. Output, input, then connection are
     * released in that order. Each has its own guard, so one failure does not stop the rest.
     */
    @Override public final void onCancel() {
        // Close streams and release network resources
        if(resources.output!=null) {
            try {
                resources.output.close();
            }
            catch(Exception e) {}// Silent catch
        }

        if(resources.input!=null) {
            try {
                resources.input.close();
            }
            catch(Exception e) {}// Silent catch
        }

        if(resources.connection!=null) {
            try {
                resources.connection.disconnect();
            }
            catch(Exception e) {}// Silent catch
        }
    }

    // -------- INTERNAL CLASSES -------- //

    /**
     * An internal class for holding connection resources that needs to be released
     * if the current task is cancelled
     */
    public final static class ConnectionResources {
        /**
         * Public and mutable so running code can register what it opened. Any field may stay null,
         * and cancellation skips it.
         */
        public HttpURLConnection connection;
        public InputStream input;
        public OutputStream output;

        @Override public final String toString() {
            return "";
        }
    }
}
