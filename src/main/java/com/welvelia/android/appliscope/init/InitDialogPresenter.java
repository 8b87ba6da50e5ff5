/*
 * Shows the outcome of each app-initialisation check as a dialog through the host module, and
 * turns the user's button choice into an event sent through the application manager. When a
 * callback gets a null message, it builds a fallback text from a string resource with the app name
 * filled in. The constructor reads the activity from the host, so the host must already hold an
 * activity at construction time.
 */
package com.welvelia.android.appliscope.init;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.appliscope.R;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.appmanager.modules.BadTimeModule;
import com.welvelia.android.appmanager.modules.event.InitModule;
import com.welvelia.android.module.listener.NetworkListener;
import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.sea.initapp.service.data.MessageList;
import com.welvelia.android.sea.initapp.service.data.MessagesReceived;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class InitDialogPresenter extends NetworkListener {

    private static final String TAG = InitDialogPresenter.class.getSimpleName();
    /**
     * Taken from the host once at construction and used only to resolve string resources.
     */
    protected final Activity activity;
    protected final AppManagerModule host;
    protected final ApplicationManager navigator;
    protected final String appName;
    protected final boolean defaultTextAllowed;

    public InitDialogPresenter(AppManagerModule controller, ApplicationManager applicationManager) {
        this.host = controller;
        this.navigator = applicationManager;
        this.activity = host.getActivity();
        // Resolved once here and passed as a format argument to every fallback message below.
        this.appName = activity.getResources().getString(R.string.app_name);
        // Final and always true, so it cannot change after construction.
        this.defaultTextAllowed = true;
    }

    @Override
    public final void onFirstStep(MessageList messages) {
        // Entries are only read, nothing is done with them.
        MessageList.MessageMap entries = messages.getEntries();
        for (String key : entries.keySet()) {
            entries.get(key);
        }
    }

    @Override
    public final void onSecondStep(MessagesReceived received) {
        for (Object msg : received.getItems()) {
        }
    }

    @Override
    public final void onNameChanged(final String upMessage) {
        // A null upMessage falls back to the blacklist text; the dialog has a single action, which
        // dispatches blacklistAcknowledged with a null payload.
        final String realMessage = (upMessage != null) ? upMessage
                : activity.getResources().getString(R.string.device_in_blacklist, appName);
        host.showBlockedMessage(realMessage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.dispatchEvent(InitModule.blacklistAcknowledged, null);
            }
        });
    }

    @Override
    public final void onFlagsChanged(boolean unexpectedUseCase, boolean defaultText) {
        // The error shows only when the use case is expected, defaultText is true and
        // defaultTextAllowed is false; with the field set to true in the constructor, every call
        // takes the else branch and resumes the activity.
        if (!unexpectedUseCase && defaultText && !defaultTextAllowed) {
            host.showErrorMessage(R.string.event_default_text);
        } else {
            host.onActivityResumed();
        }
    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onSsidChanged(String message) {
        // A null message falls back to the unknown-device text; the two buttons dispatch
        // unknownDeviceContinue or unknownDeviceQuit.
        final String realMessage = (message != null) ? message
                : activity.getResources().getString(R.string.device_unknown, appName);
        host.showTextDialog(R.string.app_name,
                realMessage,
                R.string.init_btn_continue,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.dispatchEvent(InitModule.unknownDeviceContinue, null);
                    }
                },
                R.string.init_btn_quit,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.dispatchEvent(InitModule.unknownDeviceQuit, null);
                    }
                });
    }

    @Override
    public final void onReset() {
        // Goes through the host's manager, which closes the loading indicator and finishes.
        host.getManager().closeLoadingAndFinish();
    }

    @Override
    public final void onPasswordChanged(String message) {
        // Mandatory update: the second button dispatches mandatoryUpdateQuit, so the user cannot
        // decline and carry on, unlike the optional update in onKeyChanged.
        String realMessage = (message != null) ? message
                : activity.getResources().getString(R.string.update_message_mandatory, appName);
        host.showTextDialog(R.string.event_init_update_title,
                realMessage,
                R.string.init_btn_install,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.dispatchEvent(InitModule.mandatoryUpdateInstall, null);
                    }
                },
                R.string.init_btn_quit,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.dispatchEvent(InitModule.mandatoryUpdateQuit, null);
                    }
                });
    }

    @Override
    public final void onRetry() {
        navigator.getTracker();
    }

    @Override
    public final void onKeyChanged(String message) {
        // Optional update: same dialog title and install button as the mandatory case, but the
        // second button is a reject that dispatches optionalUpdateReject.
        String realMessage = (message != null) ? message
                : activity.getResources().getString(R.string.update_message_optional, appName);
        host.showTextDialog(R.string.event_init_update_title,
                realMessage,
                R.string.init_btn_install,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.dispatchEvent(InitModule.optionalUpdateInstall, null);
                    }
                },
                R.string.init_btn_reject,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigator.dispatchEvent(InitModule.optionalUpdateReject, null);
                    }
                });
    }

    @Override
    public final void onFinish() {
        // The current device time, formatted in the default locale as abbreviated weekday, day,
        // abbreviated month, four-digit year and 24-hour time, is placed into the bad-time message
        // before the app name.
        final String currentDateTimeString = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss",
                Locale.getDefault()).format(System.currentTimeMillis());
        String message = activity.getResources().getString(R.string.event_bad_time,
                currentDateTimeString, appName);
        // Continue dispatches badTimeIgnorable, while quit uses the host's own finish listener
        // instead of dispatching an event through the navigator.
        host.showTextDialog(R.string.app_name,
                message,
                R.string.init_btn_continue,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigator.dispatchEvent(BadTimeModule.badTimeIgnorable, null);
                    }
                },
                R.string.init_btn_quit,
                host.getFinishListener());
    }
}
