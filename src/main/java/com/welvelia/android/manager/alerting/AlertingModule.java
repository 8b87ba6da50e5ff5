/*
 * Specialises AlertService with two prefs-backed checks. Alerting is allowed unless the
 * "alertingEnabled" flag, written by AlertingSettings, was stored false. Push IP is enabled when a
 * freshly loaded ApplicationManagerPrefs session state is visible.
 */
package com.welvelia.android.manager.alerting;

import android.content.Context;

import com.welvelia.android.alert.AlertService;
import com.welvelia.android.manager.session.ApplicationManagerPrefs;
import com.welvelia.android.identity.PrefsHelper;

/**
 * Alert service reading its alerting toggle from the application prefs
 */
public abstract class AlertingModule extends AlertService {

    @Override
    protected final boolean isAlertingAllowed(Context aContext) {
        return PrefsHelper.getBoolean(aContext, "alertingEnabled", true);
    }

    @Override
    protected final boolean isPushIpEnabled(Context aContext) {
        return ApplicationManagerPrefs.loadSessionState(aContext).isVisible;
    }

    /**
     * @param aId
     */
    public AlertingModule(int aId) {
        super(aId);
    }
}
