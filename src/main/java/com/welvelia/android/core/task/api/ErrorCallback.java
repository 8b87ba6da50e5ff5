package com.welvelia.android.core.task.api;

/**
 * Told when a task fails; the error is null when the task only reported failure.
 */
public interface ErrorCallback {

	void onError(Throwable error);
}
