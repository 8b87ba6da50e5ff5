package com.welvelia.android.module;

import java.util.EventListener;

/**
 * Interface definition for a callback to be invoked when a module changes its status.
 */
public interface ModuleEventListener extends EventListener {

    /**
     * Called when the module is started.
     */
    public void onStart();

    /**
     * Called when the module is stopped.
     */
    public void onStop();

    /**
     * Called when the module has finished its execution.
     */
    public void onModuleFinished(Module module);

    /**
     * Triggers on a specific module event.
     *
     * @param moduleEvent an event registered by a module.
     * @param info any additional info.
     */
    public void onEvent(EventType moduleEvent, Object... info);
}
