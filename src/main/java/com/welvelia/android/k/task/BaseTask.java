package com.welvelia.android.k.task;

import com.welvelia.android.core.task.handle.TaskHandle;

/**
 * Root of the tasks: success comes as onComplete, which hands on to onSuccess; cancel runs the
 * task's onCancel.
 */
public abstract class BaseTask implements TaskHandle {

	protected final String name;

	public BaseTask(String name) {
		this.name = name;
	}

	public abstract void onCancel();

	public void onComplete() {
		onSuccess();
	}

	public void onSuccess() {
	}

	public void onError(Throwable error) {
	}

	public boolean cancel() {
		onCancel();
		return true;
	}

	public String toString() {
		return name;
	}
}
