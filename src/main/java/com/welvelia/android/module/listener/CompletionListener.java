package com.welvelia.android.module.listener;

import com.welvelia.android.module.EventType;
import com.welvelia.android.appmanager.modules.TechChannelsModule;

/**
 * Basic module's listener to execute some code when a module finished.
 */
public abstract class CompletionListener extends DefaultModuleListener {

    /**
     * This method is called on the registration failure event.
     */
    public abstract void onCompleted();

    @Override
    public final void onEvent(EventType event, Object... data) {
        // Matched by reference, so only the exact registrationFailedError instance triggers
        // onCompleted; every other event is ignored.
        if ( event == TechChannelsModule.registrationFailedError ){
            onCompleted();
        }
    }
}
