package com.welvelia.android.net.task;

import com.welvelia.android.ads.core.callback.AdCallback;
import com.welvelia.android.k.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Abstract task holding the streams and connection of a {@link Connections}, closed on cancel.
 * Data work should be done in a class extending this one.
 *
 */
public abstract class ConnectionTask extends AbstractTask  {

    protected AdCallback listener = null;
    protected Object[] args = null;
    protected Object result = null;

    protected Connections connections = new Connections();

    /**
     * Initializes the call
     *
     * @param listener notified on error or completion.
     * @param args arguments passed back to the listener.
     */
    public ConnectionTask(AdCallback listener, Object... args) {
        // Unlike the other two callbacks, args may be null or empty; they are passed back to the
        // listener unchanged.
        super("");
        this.listener = listener;
        this.args = args;
    }


    @Override
    public final void onError(Throwable t) {
        super.onError(t);
        // calls listener
        if (this.listener != null)
            this.listener.onFailure(this.args);
    }


    @Override
    public final void onComplete() {
        if (this.listener != null) {
            this.listener.onSuccess(result, this.args);
        }
    }


    @Override
    public final void onCancel() {
        if (connections.output != null) {
            try {
                connections.output.close();
            } catch (final Exception x) { }
        }
        if (connections.input != null) {
            try {
                connections.input.close();
            } catch (final Exception x) { }
        }
        if (connections.connection != null) {
            try {
                connections.connection.disconnect();
            } catch (final Exception x) { }
        }
    }

    /**
     * Filled in by subclasses; any field may still be null when cancel arrives.
     */
    public static final class Connections {

        public HttpURLConnection connection;
        public InputStream input;
        public OutputStream output;

        @Override
        public final String toString() {
            return null;
        }

    }

}
