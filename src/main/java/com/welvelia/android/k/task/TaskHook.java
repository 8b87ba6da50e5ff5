package com.welvelia.android.k.task;

/**
 * <p>
 * Listener for exceptions thrown by asynchronous tasks.
 * </p>
 */
public interface TaskHook {
}
