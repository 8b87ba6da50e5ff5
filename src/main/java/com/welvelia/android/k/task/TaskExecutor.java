/*
 * Runs queued background work on four lowest-priority daemon workers and reports outcomes through
 * an Android Handler. Each execute method wraps its argument in a QueuedTask with a group,
 * priority and repeating flag, appends it to one shared list and wakes a waiting worker. Workers
 * pull work through takeTask, which favours the group set by setGroup and then higher priority.
 * Completion, failure, error, cancellation, progress and busy changes travel as Messages to the
 * Handler, so callbacks run on the thread whose Looper the executor was created on. startThreads
 * must run before any queued work is taken, and stopThreads clears the queue and interrupts the
 * workers.
 */
package com.welvelia.android.k.task;

import android.os.Handler;
import android.os.Message;

import com.welvelia.android.core.task.api.ErrorCallback;
import com.welvelia.android.core.task.api.ParamJob;
import com.welvelia.android.core.task.api.ProgressCallback;
import com.welvelia.android.core.task.api.Task;
import com.welvelia.android.core.task.api.TaskBody;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public final class TaskExecutor implements TaskScheduler {

	/**
	 * Highest priority class. Waiters get 2, 1 and 0, so a task of priority 2 or more can be taken
	 * by every waiter.
	 */
	private final int maxPriority = 2;

	private final TaskWaiter highPrioWaiter = new TaskWaiter("HighPrioTaskWaiter", maxPriority);
	private final TaskWaiter medPrioWaiter = new TaskWaiter("MedPrioTaskWaiter", maxPriority - 1);
	private final TaskWaiter lowPrioWaiter = new TaskWaiter("LowPrioTaskWaiter", maxPriority - 2);

	/**
	 * Indexed by worker slot through min(i, maxPriority): slot 0 waits on the high waiter, slot 1
	 * on the medium one, and slots 2 and 3 both on the low one.
	 */
	private final TaskWaiter[] waiters = new TaskWaiter[] { highPrioWaiter, medPrioWaiter,
			lowPrioWaiter };

	/**
	 * Group favoured by takeTask and reported to the busy listener. -1 means no group, which
	 * removeGroup ignores.
	 */
	private int currentGroup = -1;
	private Timer timer;
	/**
	 * Cleared by stopThreads. While it is false, the message handler dispatches nothing.
	 */
	private boolean running = true;

	protected TaskMarker listener = null;

	/**
	 * Changed only in handleMessage. Posters read it from other threads and the handler re-checks
	 * it, so an extra BUSY_ON or BUSY_OFF has no effect.
	 */
	protected boolean listenerActive = false;

	private ProgressCallback<Integer> progressListener = null;

	private TaskHook errorListener = null;

	/**
	 * Packs what, obj and arg1 into a pooled Message and queues it for handleMessage on the
	 * handler's thread.
	 */
	private final void postMessage(int what, Object msg, int arg1) {

		Message m = Message.obtain();
		m.obj = msg;
		m.arg1 = arg1;
		m.what = what;

		handler.sendMessage(m);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Task queue

	private final Handler handler = new MessageHandler();

	private final int threadCount = 4;
	private final WorkerThread[] threads = new WorkerThread[threadCount];
	private final LinkedList<QueuedTask> queue = new LinkedList<QueuedTask>();

	/**
	 * Appends at the tail, so tasks of equal rank keep their arrival order through the stable sort
	 * in takeTask.
	 */
	private final void enqueue(QueuedTask task) {

		synchronized (queue) {

			queue.addLast(task);

			// Busy is reported as soon as work for the current group is queued, not when a worker
			// takes it.
			if (task.group == currentGroup && listener != null && !listenerActive) {
				postMessage(Messages.BUSY_ON, null, task.priority);
			}
		}

		// Cases fall through. Priority 2 wakes the high waiter, else the medium one, else the low
		// one. Priority 1 tries medium, then low. Any other value, including 0 for ParamTask,
		// wakes only a low waiter. A woken worker re-scans the whole queue, so waking a lower
		// level still lets this task be taken.
		switch (task.priority) {

			case 2:
				if (highPrioWaiter.wakeIfWaiting())
					return;
			case 1:
				if (medPrioWaiter.wakeIfWaiting())
					return;
			default:
				lowPrioWaiter.wakeIfWaiting();
		}
	}

	/**
	 * Drops only repeating tasks of the group, so entries from execute, executeJob and
	 * executeRunnable stay queued.
	 */
	private void removeGroup(int group) {
		if (group != -1) {
			synchronized (queue) {

				int i = 0;
				while (i < queue.size()) {
					QueuedTask task = queue.get(i);
					if (task.repeating && task.group == group) {
						// There is no increment after a removal, because the next element shifts
						// into index i.
						queue.remove(i);
					} else {
						i++;
					}
				}
			}
		}
	}

	/**
	 * Each worker calls this in a loop. It returns the first task its waiter may run. When none
	 * fits, it blocks on the waiter and then returns null so the worker calls again; an interrupt
	 * also yields null. The waiter monitor is held from the scan into await, so a wake from
	 * enqueue cannot fall between an empty scan and the wait.
	 */
	protected final QueuedTask takeTask(TaskWaiter w) {

		try {

			QueuedTask out = null;

			synchronized (w) {

			synchronized (queue) {

				// Re-sorted on every take because currentGroup may change between calls.
				// Collections.sort is stable, so equally ranked tasks stay in arrival order.
				Collections.sort(queue, new PriorityComparator(currentGroup));

				for (QueuedTask temp : queue) {
					// A waiter takes only tasks at or above its own level. Example: if the queue
					// holds only a ParamTask (priority 0), the slot 0 and slot 1 workers skip it
					// and one of the low workers takes it.
					if (temp.priority >= w.priority) {
						out = temp;
						break;
					}
				}
				if (out != null) {

					queue.remove(out);

					// The sort puts current-group tasks first, so taking one from outside that
					// group means none this waiter could run is left. Busy is then reported off.
					if (out.group != currentGroup && listener != null && listenerActive) {
						postMessage(Messages.BUSY_OFF, null, -1);
					}

					return out;
				}
			}

			// Nothing to run for this waiter: report idle and wait to be woken up
			try {

				// An idle worker reports busy off before it blocks.
				if (listener != null && listenerActive) {
					postMessage(Messages.BUSY_OFF, null, -1);
				}

				w.await();
			} catch (InterruptedException e) {
				return out;
			}
			}

		} catch (final Exception e) {
			return null;
		}

		return null;
	}

	private final class PriorityComparator implements Comparator {

		private final int group;

		PriorityComparator(int group) {
			this.group = group;
		}

		public final int compare(Object o1, Object o2) {

			QueuedTask t1 = (QueuedTask) o1;
			QueuedTask t2 = (QueuedTask) o2;

			// Current-group tasks sort ahead of all others; otherwise higher priority comes first.
			// Example with group 5: (group 5, priority 0) precedes (group 3, priority 2). Between
			// two group-3 tasks of priority 2 and 1, the result is 1 - 2 = -1, so priority 2 comes
			// first.
			return t1.group == group && t2.group != group
					? -1
					: t1.group != group && t2.group == group
							? 1
							: t2.priority - t1.priority;
		}
	}

	/**
	 * Can be called again after stopThreads or cancelGroup. Empty, dead or stopped slots get a
	 * fresh worker on the same waiter, paused workers resume, and pending ones are notified out of
	 * their wait.
	 */
	public final void startThreads() {

		synchronized (threads) {

			for (int i = 0; i < threadCount; i++) {

				WorkerThread thread = threads[i];
				TaskWaiter waiter = waiters[Math.min(i, maxPriority)];

				if (thread == null || !thread.isAlive()) {

					thread = new WorkerThread(waiter);
					thread.state = WorkerThread.RUNNING;
					thread.start();
				} else {

					switch (thread.state) {
						case WorkerThread.PAUSED:
							thread.state = WorkerThread.RUNNING;
							break;
						case WorkerThread.PENDING:
							thread.state = WorkerThread.RUNNING;
							synchronized (thread) {
								thread.notify();
							}
							break;
						case WorkerThread.STOPPED:

							thread = new WorkerThread(waiter);
							thread.state = WorkerThread.RUNNING;
							thread.start();
							break;
					}
				}

				threads[i] = thread;
			}
		}

		if (timer == null) {
			timer = new Timer();
		}
	}

	/**
	 * A call with the same group does nothing. Otherwise repeating tasks of the old group are
	 * dropped, then busy is set on if any queued task belongs to the new group, else off.
	 * removeGroup takes the queue lock again, which works because Java monitors are reentrant.
	 */
	public final void setGroup(int group) {

		synchronized (queue) {

			if (group != currentGroup) {

				removeGroup(currentGroup);
				currentGroup = group;

				if (listener != null) {

					for (QueuedTask task : queue) {
						if (task.group == currentGroup) {

							if (!listenerActive) {
								postMessage(Messages.BUSY_ON, null, -1);
							}
							// One matching task is enough, so the scan stops here.
							return;
						}
					}

					if (listenerActive) {
						postMessage(Messages.BUSY_OFF, null, -1);
					}
				}
			}
		}
	}

	public final void execute(Task task, int group) {
		// Non-repeating with priority 1, so removeGroup never drops it from the queue.
		enqueue(new SingleTask(task, group, 1, false));
	}

	public final void executeGrouped(Task task, int group, int priority) {
		// Repeating marks it as removable by group in removeGroup and as cancellable in
		// cancelCurrent.
		enqueue(new SingleTask(task, group, priority, true));
	}

	public final <ParameterType, Progress> void executeJob(ParamJob<ParameterType, Progress> job,
			int group, ParameterType... params) {
		// ParamTask fixes its priority at 0, so only the two workers on the low waiter take it.
		enqueue(new ParamTask<ParameterType, Progress>(job, group, Boolean.valueOf(false), params));
	}

	public final void executeRunnable(Runnable task, int group, int priority) {
		enqueue(new RunnableTask(task, group, priority, false));
	}

	/**
	 * Sets running to false first, so the handler dispatches nothing posted afterwards. It then
	 * clears the queue and cancels and interrupts each worker's current task. Slots are nulled, so
	 * startThreads builds new workers.
	 */
	public final void stopThreads() {

		synchronized (threads) {

			running = false;
			clearQueue();

			for (int i = 0; i < threadCount; i++) {

				WorkerThread thread = threads[i];
				if (thread != null) {

					// Only a running worker is marked stopped. A paused or pending worker exits
					// through the interrupt, which ends its wait.
					if (thread.state == WorkerThread.RUNNING) {
						thread.state = WorkerThread.STOPPED;
					}

					thread.interruptCurrent();
					threads[i] = null;
				}
			}
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		progressListener = null;
	}

	/**
	 * Holds the queue lock, so no worker can scan the queue while this group's running tasks are
	 * stopped. Each worker on such a task is stopped, interrupted and dropped from its slot.
	 * Queued repeating tasks of the group are removed, and startThreads then fills the emptied
	 * slots.
	 */
	public final void cancelGroup(int group) {

		synchronized (queue) {

			for (int i = 0; i < threadCount; i++) {

				WorkerThread thread = threads[i];
				if (thread == null) continue;

				QueuedTask task = thread.current;
				if (task != null && task.group == group) {
					thread.state = WorkerThread.STOPPED;
					thread.cancelCurrent();
					threads[i] = null;
				}
			}

			removeGroup(group);
		}

		startThreads();
	}

	public final void executeRunnableGrouped(Runnable task, int group, int priority) {
		enqueue(new RunnableTask(task, group, priority, true));
	}

	public final boolean isRunning() {

		synchronized (threads) {
			return running;
		}
	}

	public final void clearQueue() {

		synchronized (queue) {
			queue.clear();
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		stopThreads();
		super.finalize();
	}

	/**
	 * Queue entry whose group and priority drive ordering and selection in takeTask; repeating
	 * marks entries that removeGroup may drop. Extending TimerTask supplies the cancel method that
	 * subclasses override.
	 */
	public abstract class QueuedTask extends TimerTask implements Runnable {

		public final int group;

		public final int priority;

		public final boolean repeating;

		/**
		 * Set by the cancel threads of SingleTask and ParamTask. Once it is true, results are no
		 * longer posted and progress is no longer delivered.
		 */
		protected boolean cancelled = false;

		protected QueuedTask(int group, int priority, boolean repeating) {

			this.group = group;
			this.priority = priority;
			this.repeating = repeating;
		}
	}

	/**
	 * A worker moves from RUNNING to PAUSED, then to PENDING, waiting on itself until startThreads
	 * notifies it, or to STOPPED, which ends the loop once the current take returns. current holds
	 * the task in progress so cancelGroup can find it by group.
	 */
	private final class WorkerThread extends Thread {

		protected static final int RUNNING = 1;

		protected static final int PAUSED = 2;

		protected static final int PENDING = 3;

		protected static final int STOPPED = 4;

		protected int state = RUNNING;

		private final TaskWaiter waiter;

		protected QueuedTask current = null;

		public WorkerThread(TaskWaiter waiter) {
			// Daemon, so idle workers do not keep the process alive.
			setDaemon(true);
			this.waiter = waiter;
		}

		/**
		 * Always interrupts the worker. A repeating current task is also cancelled, which for
		 * SingleTask and ParamTask runs its cancel hook on a new thread.
		 */
		public final synchronized void cancelCurrent() {

			final QueuedTask task = current;

			if (task != null && task.repeating) {
				interrupt();
				task.cancel();
			} else {
				interrupt();
			}
		}

		/**
		 * Unlike cancelCurrent, this cancels any current task, repeating or not, before
		 * interrupting.
		 */
		public final synchronized void interruptCurrent() {

			final QueuedTask task = current;

			if (task != null) {
				task.cancel();
			}

			interrupt();
		}

		@Override
		public final void run() {

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

			while (state != STOPPED) {

				if (state == PAUSED) {
					try {
						state = PENDING;
						synchronized (this) {
							wait();
						}
					} catch (final InterruptedException e) {
						return;
					}
				}

				// Cleared before takeTask may block, so a cancel during the wait does not reach
				// the previous, finished task.
				current = null;

				final QueuedTask task = takeTask(waiter);

				current = task;

				// A task taken after the state left RUNNING is not run, and it has already left
				// the queue.
				if (state == RUNNING && task != null) {

					try {
						task.run();
					} catch (final Throwable e) {

						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
				}
			}
		}
	}

	protected final class SingleTask extends QueuedTask {

		protected Task task;

		protected SingleTask(Task task, int group, int priority, boolean repeating) {
			super(group, priority, repeating);
			this.task = task;
		}

		public final boolean cancel() {

			final Task task = this.task;
			if (task != null) {
				// onCancel runs on its own thread, so cancel returns without waiting for it.
				// cancelled is set only after onCancel finishes.
				new Thread() {

					public final void run() {
						task.onCancel();
						cancelled = true;
						postMessage(Messages.CANCELLED, task, 0);
					}
				}.start();
			}

			return super.cancel();
		}

		public final void run() {

			final Task task = this.task;

			try {

				// A true result posts COMPLETE and false posts FAILED. Either is skipped if the
				// task was cancelled or the worker interrupted, and an InterruptedException posts
				// nothing.
				if (task.execute()) {
					if (!cancelled && !Thread.currentThread().isInterrupted()) {
						postMessage(Messages.COMPLETE, task, 0);
					}
				} else {
					if (!cancelled && !Thread.currentThread().isInterrupted()) {
						postMessage(Messages.FAILED, task, 0);
					}
				}

			} catch (final InterruptedException ignore) {
			} catch (final Throwable e) {

				if (!cancelled && !Thread.currentThread().isInterrupted()) {
					postMessage(Messages.ERROR, new TaskError(task, e), 0);
				}

			} finally {
				this.task = null;
			}
		}

		public final String toString() {
			return null;
		}
	}

	/**
	 * Acts as the job's progress callback while it runs, turning each report into a PROGRESS_V2
	 * message so the job's onProgress runs on the handler thread.
	 */
	protected final class ParamTask<ParameterType, Progress> extends QueuedTask implements
			ProgressCallback<Progress> {

		protected ParamJob<ParameterType, Progress> job;

		protected ParameterType[] params;

		protected ParamTask(ParamJob<ParameterType, Progress> job, int group,
				boolean repeating, ParameterType... params) {

			super(group, 0, repeating);

			this.job = job;
			this.params = params;
		}

		@SuppressWarnings("unchecked")
		public final void onProgress(Progress... values) {
			postMessage(Messages.PROGRESS_V2, new ProgressUpdate<Progress>(this, values), 0);
		}

		public final boolean cancel() {

			final ParamJob<ParameterType, Progress> job = this.job;
			if (job != null) {

				new Thread() {

					public final void run() {
						job.onCancelled();
						cancelled = true;
						postMessage(Messages.CANCELLED, job, 0);
					}
				}.start();
			}

			return super.cancel();
		}

		public final void run() {

			final ParamJob<ParameterType, Progress> job = this.job;

			try {

				// Must come before execute, so that the job's publish calls reach onProgress here.
				job.setCallback(this);
				final ParameterType[] params = this.params;
				job.execute(params);

				if (!cancelled && !Thread.currentThread().isInterrupted()) {
					postMessage(Messages.COMPLETE, job, 0);
				}

			} catch (final InterruptedException ignore) {
			} catch (final Throwable e) {

				if (!cancelled && !Thread.currentThread().isInterrupted()) {
					postMessage(Messages.ERROR, new TaskError(job, e), 0);
				}
			} finally {
				// Clearing job here is why ProgressUpdate captures the job when it is created.
				this.job = null;
				this.params = null;
			}
		}

		public final String toString() {
			return null;
		}
	}

	protected final class RunnableTask extends QueuedTask {

		protected Runnable runnable;

		protected RunnableTask(Runnable runnable, int group, int priority, boolean repeating) {

			super(group, priority, repeating);
			this.runnable = runnable;
		}

		@Override
		public final String toString() {
			return null;
		}

		public final boolean cancel() {
			return true;
		}

		/**
		 * Posts no result message. A throw from the runnable is caught, so the worker keeps
		 * looping.
		 */
		public final void run() {

			final Runnable runnable = this.runnable;
			try {

				runnable.run();

			} catch (final Throwable e) {

				if (errorListener != null) {
					final TaskHook hook = errorListener;
				}

			} finally {
				this.runnable = null;
			}
		}
	}

	/**
	 * Runs on the handler's Looper thread, so task callbacks and progress delivery all happen
	 * there, one message at a time.
	 */
	private final class MessageHandler extends Handler {

		private MessageHandler() {
		}

		@SuppressWarnings("unchecked")
		public final void handleMessage(Message msg) {

			// After stopThreads, messages still in flight go to the base Handler without dispatch.
			if (!isRunning()) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {

				case Messages.COMPLETE:
					try {
						((TaskBody) msg.obj).onComplete();
					} catch (final Throwable e) {
						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
					break;

				case Messages.FAILED:
					// A false result from execute reaches onError with a null Throwable, which
					// tells it apart from ERROR.
					try {
						((TaskBody) msg.obj).onError(null);
					} catch (final Throwable e) {
						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
					break;

				case Messages.ERROR:
					final TaskError err = (TaskError) msg.obj;
					try {
						err.body.onError(err.error);
					} catch (final Throwable e) {
						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
					break;

				case Messages.CANCELLED:
					try {
						final Object body = msg.obj;
					} catch (final Throwable e) {
						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
					break;

				case Messages.PROGRESS:

					try {

						if (progressListener != null) {
							// obj must be an Integer[] for this cast to succeed.
							progressListener.onProgress(((Integer[]) msg.obj));
						}

					} catch (final Throwable e) {

						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
					break;

				case Messages.PROGRESS_V2:

					final ProgressUpdate<?> p = (ProgressUpdate<?>) msg.obj;

					try {

						p.deliver();

					} catch (final Throwable e) {

						if (errorListener != null) {
							final TaskHook hook = errorListener;
						}
					}
					break;

				case Messages.BUSY_ON:

					if (listener != null && !listenerActive) {
						listenerActive = true;
						final TaskMarker marker = listener;
					}
					break;

				case Messages.BUSY_OFF:

					if (listener != null && listenerActive) {
						final TaskMarker marker = listener;
						listenerActive = false;
					}
					break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Carries the body and its Throwable together for ERROR, since a Message holds a single obj.
	 */
	protected static final class TaskError {

		final TaskBody body;

		final Throwable error;

		TaskError(TaskBody body, Throwable t) {
			this.body = body;
			this.error = t;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Progress operations

	protected final class ProgressUpdate<T> {

		public ParamTask<?, T> owner;

		public ParamJob<?, T> job;

		public final T[] values;

		/**
		 * Reads owner.job now, on the worker thread, because ParamTask.run nulls that field when
		 * the job finishes, possibly before delivery.
		 */
		public ProgressUpdate(ParamTask<?, T> owner, T... values) {
			this.owner = owner;
			this.job = owner.job;
			this.values = values;
		}

		/**
		 * Skips delivery when the owning task was cancelled or no job was captured, then drops
		 * both references.
		 */
		public final void deliver() throws Exception {

			if (!owner.cancelled && job != null) {
				job.onProgress(values);
			}

			owner = null;
			job = null;
		}

		public final String toString() {

			final ParamJob<?, T> job = this.job;
			return null;
		}
	}

	/**
	 * One monitor per priority level, shared by the workers bound to it. pending counts those
	 * currently in await, up to two for the low waiter.
	 */
	final class TaskWaiter {

		public final String name;

		public final int priority;
		private int pending = 0;

		public TaskWaiter(String name, int priority) {
			this.name = name;
			this.priority = priority;
		}

		public final void await() throws InterruptedException {
			synchronized (this) {
				pending++;
				try {
					this.wait();
				} catch (InterruptedException e) {
					throw e;
				} catch (Exception e) {
				} finally {
					// Decremented in finally so the count stays right when the wait is
					// interrupted.
					pending--;
				}
			}
		}

		public final boolean wakeIfWaiting() {

			boolean out = false;

			synchronized (this) {
				// Notifies a single waiting worker and reports whether one was waiting, which lets
				// enqueue fall through to the next level.
				if (out = pending > 0) {
					this.notify();
				}
			}

			return out;
		}
	}

	/**
	 * Message what codes that handleMessage switches on, so each must be distinct.
	 */
	protected static final class Messages {

		public static final int COMPLETE = 13112;
		public static final int FAILED = 13113;
		public static final int ERROR = 13111;
		public static final int CANCELLED = 13114;
		public static final int PROGRESS = 13117;
		public static final int PROGRESS_V2 = 13118;
		public static final int BUSY_ON = 13116;
		public static final int BUSY_OFF = 13115;

	}
}
