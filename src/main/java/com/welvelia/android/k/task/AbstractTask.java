package com.welvelia.android.k.task;

import com.welvelia.android.core.task.api.ProgressCallback;
import com.welvelia.android.core.task.api.Task;

public abstract class AbstractTask extends BaseTask implements ProgressCallback<Integer>, Task {

	protected ProgressCallback<Integer> progressCallback = null;

	public AbstractTask(String name) {
		super(name);
	}

	public void onCancel() {
	}

	public final void setProgressCallback(ProgressCallback<Integer> progressCallback) {
		this.progressCallback = progressCallback;
	}

	public final void onProgress(Integer... progress) throws Exception {

		// This cast sits outside the try, so a progress array that is not an Integer[] throws
		// ClassCastException to the caller. Exceptions from the callback itself are swallowed.
		Integer[] values = ((Integer[]) progress); // Type check

		try {

			if (progressCallback != null) {
				progressCallback.onProgress(values);
			}

		} catch (final Exception e) {
		}
	}

}
