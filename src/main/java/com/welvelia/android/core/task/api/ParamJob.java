package com.welvelia.android.core.task.api;

/**
 * Work run with typed parameters, publishing its progress to the callback it is given.
 */
public interface ParamJob<Param, Progress> extends TaskBody {

	void setCallback(ProgressCallback<Progress> callback);

	void execute(Param... params) throws Exception;

	void onCancelled();

	void onProgress(Progress... values) throws Exception;
}
