package com.welvelia.android.module.listener;

import com.welvelia.android.module.EventType;
import com.welvelia.android.module.Module;
import com.welvelia.android.module.ModuleEventListener;

/**
 * This listener implements {@link ModuleEventListener} methods with empty implementation.
 *
 */
public class DefaultModuleListener implements ModuleEventListener {

    /**
     * onStart is final here, so no subclass can react to a module starting. The other callbacks
     * may be overridden.
     */
    @Override
    public final void onStart() {

    }

    @Override
    public void onEvent(EventType moduleEvent, Object... info) {

    }

    /**
     * @param module the module that has finished its execution
     */
    @Override
    public void onModuleFinished(Module module) {

    }

    @Override
    public void onStop() {

    }

}
