package com.welvelia.android.manager.alerting;

import android.content.Context;

import com.welvelia.android.sea.prefs.SeaPreferences;
import com.welvelia.android.identity.PrefsHelper;

/**
 * A simple class whose role is to provide a facility
 * to enable/disable alerting at the application level
 */
public final class AlertingSettings {

    /**
     * @param aContext
     * @param aToggle
     */
    public final static void setAlertingEnabled(Context aContext, boolean aToggle) {
        // Our own persistence
        PrefsHelper.putBoolean(aContext, "alertingEnabled", aToggle);
        // Shared persistence
        SeaPreferences.saveAlertSettings(aContext, (aToggle ? "7" : "0"));
    }
}
