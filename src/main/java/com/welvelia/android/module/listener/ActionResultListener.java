package com.welvelia.android.module.listener;

import com.welvelia.android.module.EventType;
import com.welvelia.android.appmanager.modules.PushRegistrationModule;

/**
 * Action result listener.
 * Note that the user must listen to {@link #onActionResult(PushRegistrationModule.PushError)} for handling
 * an error.
 */
public abstract class ActionResultListener extends DefaultModuleListener {

    /**
     * Called when the push registration failed.
     */
    public abstract void onActionResult(PushRegistrationModule.PushError error);

    @Override
    public final void onEvent(EventType event, Object... data) {
        if (event == PushRegistrationModule.IP_PUSH_FAILED) {
            // IP_PUSH_FAILED must carry a PushError as data[0]. Empty data throws
            // ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
            onActionResult((PushRegistrationModule.PushError)data[0]);
        }
    }
}
