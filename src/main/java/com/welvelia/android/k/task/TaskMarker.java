package com.welvelia.android.k.task;

/**
 * <p>
 * Listener for the busy state of a {@link TaskScheduler}.
 * </p>
 */
public interface TaskMarker {
}
