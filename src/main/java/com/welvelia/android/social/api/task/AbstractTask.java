/*
 * Base for tasks that report their outcome to a FacebookCallback and keep the connection and
 * streams so a cancel can close them. onError and onSuccess forward to the listener only when one
 * is set. onCancel closes the output, then the input, then disconnects, and ignores any failure in
 * each step.
 */
package com.welvelia.android.social.api.task;

import com.welvelia.android.nav.error.AppException;
import com.welvelia.android.social.connect.facebook.FacebookCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public abstract class AbstractTask extends com.welvelia.android.k.task.AbstractTask {

	public static final String TAG = AbstractTask.class.getSimpleName();

	/**
	 * Mutable holders for the open connection and its streams; onCancel skips any of them that is
	 * null.
	 */
	public static final class ConnectionHandles {
		public HttpURLConnection connection;
		public InputStream input;
		public OutputStream output;
		
		@Override
		public final String toString() {
			return null;
		}
	}

	protected FacebookCallback listener = null;
	protected Object[] args = null;
	protected Object state = null;
	/**
	 * Created together with the task, so onCancel can read it without a null check.
	 */
	protected ConnectionHandles streams = new ConnectionHandles();
	
	public AbstractTask(FacebookCallback listener, Object ... args) {
		super(TAG);
		this.listener = listener;
		this.args = args;
	}

	@Override
	public final void onError(Throwable e) {
		super.onError(e);
		// A throwable that is not an AppException reaches the listener as null, so listeners must
		// accept a null error.
		final AppException error = e instanceof AppException ? (AppException) e : null;
		final FacebookCallback listener = this.listener;
		final Object [] args = this.args;
		if(listener != null) {
			listener.onError(error);
		}
	}

	@Override
	public final void onSuccess() {
		final FacebookCallback listener = this.listener;
		final Object state = this.state;
		final Object [] args = this.args;
		if(listener != null) {
			listener.onComplete();
		}
	}
	
	@Override
	public final void onCancel() {
		final ConnectionHandles handles = streams;
		if(handles.output != null) {
			try {
				handles.output.close();
			} catch (Exception e) {}
		}
		if(handles.input != null) {
			try {
				handles.input.close();
			} catch (Exception e) {}
		}
		if (handles.connection != null) {
			try {
				handles.connection.disconnect();
			} catch (Exception e) {}
		}
	}
}
