package com.welvelia.android.module;

import com.welvelia.android.module.Module.ModuleType;

import java.util.EventListener;

/**
 * Reports a module's outcome. In onFailure the delay is in milliseconds and type names the
 * ModuleType that failed.
 */
public interface ModuleListener extends EventListener {

    /**
     * Called when the module is done.
     */
    public void onDone();

    /**
     * Called on a module failure.
     * 
     * @param delay a delay in milliseconds
     * @param type the type of the current module
     * @param info any additional info
     */
    public void onFailure(int delay, ModuleType type, String info);

    /**
     * Called when the module changes his current status.
     * 
     * @param active true if the module is active, false otherwise
     */
    public void onToggle(boolean active);

}
