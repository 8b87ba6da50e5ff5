package com.welvelia.android.core.task.api;

/**
 * Receives the progress values a task or job publishes.
 */
public interface ProgressCallback<T> {

	void onProgress(T... values) throws Exception;
}
