/*
 * Routes wifi configuration events to typed abstract callbacks, matching the event by reference
 * against the module's constants. Each branch casts data elements to its expected type, so a short
 * array or a wrong type throws before the callback runs; unmatched events are ignored.
 */
package com.welvelia.android.module.listener;

import com.welvelia.android.sea.initapp.service.data.MessageList;
import com.welvelia.android.sea.initapp.service.data.MessagesReceived;
import com.welvelia.android.module.EventType;
import com.welvelia.android.manager.module.modules.WifiConfigModule;

/**
 * A module listener specially design for the wifi configuration module.
 */
public abstract class NetworkListener extends DefaultModuleListener {

    /**
     * This method is called when the flags are enabled or disabled.
     * @param health true on the enabled event, false on the disabled event
     */
    public abstract void onFlagsChanged(boolean health, boolean ok);

    public abstract void onSecondStep(MessagesReceived messages);

    public abstract void onFirstStep(MessageList smsList);

    public abstract void onNameChanged(String name);

    public abstract void onSsidChanged(String ssid);

    public abstract void onReset();

    public abstract void onPasswordChanged(String password);

    public abstract void onRetry();

    public abstract void onKeyChanged(String key);

    public abstract void onFinish();

    /**
     * Called on the timer thread that Module.dispatchEvent creates, about 50 ms after dispatch,
     * not on the dispatching thread.
     */
    @Override
    public final void onEvent(EventType event, Object... data) {
        if (WifiConfigModule.FLAG_ENABLED == event) {
            // The flag in data[0] is unboxed, so a null element throws NullPointerException.
            onFlagsChanged(true, (Boolean) data[0]);
        } else if (WifiConfigModule.FLAG_DISABLED == event) {
            onFlagsChanged(false, (Boolean) data[0]);
        } else if (WifiConfigModule.FIRST_STEP == event) {
            onFirstStep((MessageList) data[0]);
        } else if (WifiConfigModule.SECOND_STEP == event) {
            onSecondStep((MessagesReceived) data[0]);
        } else if (WifiConfigModule.NAME_CHANGED == event) {
            // data[1] must hold a Boolean
            ((Boolean) data[1]).booleanValue();
            // Only data[0] reaches the callback; the Boolean in data[1] is unboxed and discarded,
            // so it must be present and non-null.
            onNameChanged((String) data[0]);
        } else if (WifiConfigModule.SSID_CHANGED == event) {
            onSsidChanged((String) data[0]);
        } else if (WifiConfigModule.PASSWORD_CHANGED == event) {
            ((Boolean) data[1]).booleanValue();
            // As for names, data[1] must hold a non-null Boolean or the branch throws first.
            onPasswordChanged((String) data[0]);
        } else if (WifiConfigModule.KEY_CHANGED == event) {
            ((Boolean) data[1]).booleanValue();
            onKeyChanged((String) data[0]);
        } else if (WifiConfigModule.RESET == event) {
            onReset();
        } else if (WifiConfigModule.RETRY == event) {
            onRetry();
        } else if (WifiConfigModule.FINISH == event) {
            onFinish();
        }
    }

}
