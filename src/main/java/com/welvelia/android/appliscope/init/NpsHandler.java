/*
 * Reacts to a received NPS position by having the host's manager show the NPS dialog for NPS_Y and
 * the feedback dialog for any other value.
 */
package com.welvelia.android.appliscope.init;

import com.welvelia.android.appmanager.AppManagerModule;
import com.welvelia.android.manager.ApplicationManager;
import com.welvelia.android.module.listener.NetPromoterScoreListener;
import com.welvelia.android.sea.prefs.SeaEnums.NpsPosition;

/**
 * NPS Listener showing the NPS dialog or the feedback dialog.
 */
public class NpsHandler extends NetPromoterScoreListener {

    private static final String TAG = NpsHandler.class.getSimpleName();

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
    public NpsHandler(final AppManagerModule host, final ApplicationManager presenter) {
        this.host = host;
        // The presenter is stored for the class and subclasses; onScoreReceived itself only goes
        // through the host.
        this.presenter = presenter;
    }

    @Override
    public final void onScoreReceived(final NpsPosition position) {
        // A null position fails this test and so leads to the feedback dialog, like every position
        // other than NPS_Y.
        if ((position != null) && (position == NpsPosition.NPS_Y)) {
            host.getManager().showNpsDialog();
        } else {
            host.getManager().showFeedbackDialog();
        }
    }
}
