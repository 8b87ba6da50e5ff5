package com.welvelia.android.core.task.handle;

/**
 * A scheduled task as handed back to the caller that scheduled it.
 */
public interface TaskHandle {
}
