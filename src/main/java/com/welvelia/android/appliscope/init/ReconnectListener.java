/*
 * Handles completion of the alert settings step by dispatching registrationFailedIgnorable to the
 * presenter.
 */
package com.welvelia.android.appliscope.init;

import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.appmanager.modules.TechChannelsModule;
import com.welvelia.android.module.listener.CompletionListener;

/**
 * Completion listener of the alert settings module.
 */
public class ReconnectListener extends CompletionListener {

    private static final String TAG = ReconnectListener.class.getSimpleName();

    /**
     * Application manager.
     */
    protected final ApplicationManager presenter;
    /**
     * Module.
     */
    protected final AppManagerModule host;

    /**
     * Constructor.
     * @param host      Module.
     * @param presenter Application manager.
     */
    public ReconnectListener(final AppManagerModule host, final ApplicationManager presenter) {
        this.host = host;
        // Only the presenter is used by onCompleted; the host is kept alongside it like in the
        // other init handlers.
        this.presenter = presenter;
    }

    @Override
    public final void onCompleted() {
        // Every completion dispatches this same event, with no check of how the step ended.
        presenter.dispatchEvent(TechChannelsModule.registrationFailedIgnorable);
    }
}
