/*
 * Named task base that relays integer progress reports to one callback set by setProgressCallback,
 * and leaves onCancel as a no-op hook.
 */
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

		// Exceptions from the callback are swallowed.
		try {

			// Without a callback set, progress reports are dropped.
			if (progressCallback != null) {
				progressCallback.onProgress(progress);
			}

		} catch (final Exception e) {
		}
	}

}
