package com.welvelia.android.k.task;

import com.welvelia.android.core.task.api.ParamJob;
import com.welvelia.android.core.task.api.Task;

/**
 * <p>
 * Controller for asynchronous tasks queue.
 * </p>
 * 
 * <ul>
 * <li>
 * First thing to do is to start the worker threads called <i>workers</i> so they can take and run
 * tasks.</li>
 * <li>
 * Stop the workers to release resources; this also disposes the queued tasks.</li>
 * <li>
 * Tasks started with a <i>group marker</i> can be removed from queue or cancelled by group.</li>
 * </ul>
 */
public interface TaskScheduler {

	/**
	 * <p>
	 * Start the workers which run asynchronously.
	 * </p>
	 * 
	 * <p>
	 * Workers which are paused or no longer alive are resumed or started again.
	 * </p>
	 */
	public abstract void startThreads();

	/**
	 * <p>
	 * Tell the busy listeners this group is currently active.
	 * </p>
	 * <p>
	 * Queued grouped tasks of the previous group are removed from queue.
	 * </p>
	 * 
	 * @param group
	 *        Group of loaders in current list, or -1 to disable.
	 * @see TaskMarker
	 */
	public abstract void setGroup(int group);

	/**
	 * <p>
	 * Run this loader in background as soon as possible.
	 * </p>
	 * 
	 * <p>
	 * Depending on queue state, this loader might not be run first. When no more task is waiting
	 * then the new task is executed immediately.
	 * </p>
	 * 
	 * @param task
	 *        Task to complete.
	 * @param group
	 *        Group marker of the task.
	 */
	public abstract void execute(Task task, int group);

	/**
	 * <p>
	 * Run this loader in background as soon as possible.
	 * </p>
	 * 
	 * <p>
	 * Depending on queue state and priority, this loader might not be run first. When no more
	 * loaders are waiting then the new loader is executed immediately.
	 * </p>
	 * 
	 * @param task
	 *        Loader to execute.
	 * @param group
	 *        Group marker to remove loaders from queue with {@link #cancelGroup(int)}.
	 * @param priority
	 *        Priority class for this task. Higher priority class can be executed before lower.
	 */
	public abstract void executeGrouped(Task task, int group, int priority);

	/**
	 * <p>
	 * Run this loader in background as soon as possible.
	 * </p>
	 * 
	 * @param job
	 *        A loader with typed parameters which reports its progress to the callback.
	 * @param group
	 *        Group marker of the task.
	 * @param params
	 *        Parameters of the loader.
	 * 
	 * @param <ParameterType>
	 *        Type of the loader parameters.
	 * @param <Progress>
	 *        Type of the progress values.
	 */
	public abstract <ParameterType, Progress> void executeJob(ParamJob<ParameterType, Progress> job, int group,
			ParameterType... params);

	/**
	 * <p>
	 * Run this runnable in background as soon as possible.
	 * </p>
	 * 
	 * <p>
	 * Depending on queue state, this task might not be run first. When no more task is waiting then
	 * the new task is executed immediately.
	 * </p>
	 * 
	 * @param task
	 *        Runnable to complete.
	 * @param group
	 *        Group marker of the task.
	 * @param priority
	 *        Priority class for this task. Higher priority class can be executed before lower.
	 */
	public abstract void executeRunnable(Runnable task, int group, int priority);

	/**
	 * <p>
	 * Stop worker threads.
	 * </p>
	 * <p>
	 * Clears the queue and stops worker threads so they won't do any other operation before
	 * {@link #startThreads()} is called again.
	 * </p>
	 */
	public abstract void stopThreads();

	/**
	 * <p>
	 * Cancel all tasks identified with this group.
	 * </p>
	 * 
	 * <p>
	 * Worker threads running a task of this group are interrupted and replaced, and queued grouped
	 * tasks of this group are removed from queue.
	 * </p>
	 * 
	 * @param group
	 *        The group identity used to mark tasks with.
	 */
	public abstract void cancelGroup(int group);

	/**
	 * <p>
	 * Run this runnable as soon as possible in the background queue.
	 * </p>
	 * 
	 * <p>
	 * Depending on queue state and priority, this task might not be run first. When no more tasks
	 * are waiting, the new task is executed immediately.
	 * </p>
	 * 
	 * @param task
	 *        Task to complete.
	 * @param group
	 *        Group marker to remove loaders from queue with {@link #cancelGroup(int)}.
	 * @param priority
	 *        Priority class for this task. Higher priority class can be executed before lower.
	 */
	void executeRunnableGrouped(Runnable task, int group, int priority);

	/**
	 * Clear the task queue.
	 * 
	 * <p>
	 * This method is not limited to selected group and will remove all tasks.
	 * </p>
	 */
	public abstract void clearQueue();

}
