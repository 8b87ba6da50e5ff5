package com.welvelia.android.core.task.api;

/**
 * The outcome callbacks the executor delivers on its handler thread.
 */
public interface TaskBody extends ErrorCallback {

	void onComplete();
}
