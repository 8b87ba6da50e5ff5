/*
 * Gives named, parameterised jobs a no-op default for the completion, cancel, error and progress
 * hooks, plus a publish route that hands progress values to a single callback.
 */
package com.welvelia.android.k.task;

import com.welvelia.android.core.task.api.ParamJob;
import com.welvelia.android.core.task.api.ProgressCallback;

public abstract class AbstractJob<Param, Progress> implements
		ProgressCallback<Progress>, ParamJob<Param, Progress> {

	protected final String name;

	protected ProgressCallback<Progress> callback = null;

	public AbstractJob(String name) {
		this.name = name;
	}

	public final void setCallback(ProgressCallback<Progress> callback) {
		this.callback = callback;
	}

	public void onComplete() {
	}

	public final void onCancelled() {
	}

	public final void onError(Throwable error) {
	}

	public void onProgress(Progress... params) throws Exception {
	}

	/**
	 * Does nothing until setCallback has supplied a callback. Any exception the callback throws is
	 * swallowed, so a failing listener cannot abort the job.
	 */
	protected final void publish(Progress... values) {

		try {

			if (callback != null) {
				callback.onProgress(values);
			}

		} catch (final Exception e) {
		}
	}

	public String toString() {
		return name;
	}
}
