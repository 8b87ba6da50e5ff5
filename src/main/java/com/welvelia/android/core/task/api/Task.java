package com.welvelia.android.core.task.api;

/**
 * Work run by the executor on a worker thread: true on success, false on failure.
 */
public interface Task extends TaskBody {

	boolean execute() throws Exception;

	void onCancel();
}
